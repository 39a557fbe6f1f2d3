/*
 * Presents country rankings as three levels of implicit lists: six categories, then the data items
 * of the chosen category, then every country ranked for the chosen item. Back steps up one level
 * and select steps down. Selecting a ranked country hands it to the country menu. Items use a
 * global data index, and each category owns a fixed slice of it, so the bounds in
 * showCountryRankings and loadRangeItems must stay in step.
 */
package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class CountryRankingsMenu implements CommandListener {
    private GameContext mapCanvas;
    private Displayable returnScreen;
    /**
     * Position k names category k in the range switches below.
     */
    private static final String[] categoryNames = {WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_GEOGRAPHY"), WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_PEOPLE"), WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_ECONOMY"), WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_COMMUNICATIONS"), WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_TRANSPORTATION"), WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_MILITARY")};
    /**
     * Type 3 is List.IMPLICIT, so choosing an entry fires List.SELECT_COMMAND to commandAction.
     */
    private List categoryList = new List(WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_RANKINGS"), 3, categoryNames, null);
    private List itemList = new List(null, 3);
    private List valueList = new List(null, 3);
    /**
     * Global data index of the first itemList entry; adding an itemList position to it gives the
     * index loadRankings expects.
     */
    private int rangeStart;
    /**
     * Country ids from the current ranking rows, kept in valueList order so a valueList position
     * maps to its country.
     */
    private Vector itemIndexes = new Vector();
    private int selectedItem;
    /**
     * Type 2 is Command.BACK; all three lists share it, and commandAction tells them apart by the
     * Displayable.
     */
    private Command backCommand = new Command(WorldAtlasMIDlet.getStrBundle().getString("BACK"), 2, 1);
    /**
     * Set by showCountryRankings so the next show opens the rankings directly.
     */
    private boolean returning;

    public CountryRankingsMenu(GameContext mapCanvas) {
        this.mapCanvas = mapCanvas;
        this.categoryList.addCommand(this.backCommand);
        this.categoryList.setCommandListener(this);
        this.itemList.addCommand(this.backCommand);
        this.itemList.setCommandListener(this);
        this.valueList.addCommand(this.backCommand);
        this.valueList.setCommandListener(this);
    }

    /**
     * Prepares rankings for a global data index without displaying them; the next show call does
     * that. The item list is filled for the enclosing category so that Back lands on a matching
     * list. Example: index 50 is not below 48 but is below 52, so it falls in category 3, whose
     * slice starts at 48.
     */
    public final void showCountryRankings(int index) {
        int categoryIndex;
        this.returning = true;
        if (index <= 0) {
            categoryIndex = 0;
        } else if (index < 13) {
            categoryIndex = 1;
        } else if (index < 48) {
            categoryIndex = 2;
        } else if (index < 52) {
            categoryIndex = 3;
        } else if (index < 57) {
            categoryIndex = 4;
        } else {
            categoryIndex = 5;
        }
        loadRangeItems(categoryIndex);
        loadRankings(index);
    }

    public final void show(Displayable returnToScreen) {
        this.returnScreen = returnToScreen;
        if (this.returning) {
            this.returning = false;
            // Back from the category list then leads to the main menu instead of the screen passed
            // in.
            this.returnScreen = this.mapCanvas.getSettings().mainMenu;
            this.valueList.setSelectedIndex(0, true);
            WorldAtlasMIDlet.getDisplay().setCurrent(this.valueList);
            return;
        }
        this.categoryList.setSelectedIndex(0, true);
        WorldAtlasMIDlet.getDisplay().setCurrent(this.categoryList);
    }

    /**
     * Fills itemList with one category's slice [start, end) of data indexes and stores start in
     * rangeStart. range must be 0 to 5, because categoryNames[range] is read before the switch.
     */
    private void loadRangeItems(int range) {
        this.itemList.deleteAll();
        this.itemList.setTitle(new StringBuffer().append(WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_RANKINGS")).append(" - ").append(categoryNames[range]).toString());
        int inclusiveStart = 0;
        int endIndex = 0;
        switch (range) {
            case 0:
                inclusiveStart = 0;
                endIndex = 1;
                break;
            case 1:
                inclusiveStart = 1;
                endIndex = 13;
                break;
            case 2:
                inclusiveStart = 13;
                endIndex = 48;
                break;
            case 3:
                inclusiveStart = 48;
                endIndex = 52;
                break;
            case 4:
                inclusiveStart = 52;
                endIndex = 57;
                break;
            case 5:
                inclusiveStart = 57;
                endIndex = 58;
                break;
        }
        PlaceDatabase places = this.mapCanvas.getPlaces();
        for (int i = inclusiveStart; i < endIndex; i++) {
            this.itemList.append(places.nameAt(i), null);
        }
        this.rangeStart = inclusiveStart;
    }

    /**
     * Turns the data index into an id through indexIds. rankingById maps that id to rows where
     * element 0 is a country id and element 1 is the value. Rows are listed in their stored order
     * and numbered from 1.
     */
    private void loadRankings(int placeIndex) {
        this.selectedItem = placeIndex;
        this.valueList.deleteAll();
        PlaceDatabase places = this.mapCanvas.getPlaces();
        Object id = places.indexIds.elementAt(placeIndex);
        Vector r = (Vector) places.rankingById.get(id);
        this.itemIndexes.removeAllElements();
        this.valueList.setTitle(new StringBuffer(WorldAtlasMIDlet.getStrBundle().getString("RANKING")).append(" - ").append(places.nameAt(placeIndex)).toString());
        String unit = places.unitAt(placeIndex);
        for (int i = 0; i < r.size(); i++) {
            Object[] row = (Object[]) r.elementAt(i);
            Object cid = row[0];
            String name = (String) places.codeNames.get(cid);
            this.itemIndexes.addElement(row[0]);
            String value = String.valueOf(row[1]);
            // 46 is '.', so only whole numbers are grouped.
            if (value.indexOf(46) == -1) {
                value = groupDigits(value);
            }
            // A "$" unit goes before the value and any other unit goes after it. For example,
            // 1234567 km at row 3 gives "3. name - 1 234 567 km".
            if ("$".equals(unit)) {
                this.valueList.append(new StringBuffer().append(i + 1).append(". ").append(name).append(" - ").append(unit).append(value).toString(), null);
            } else {
                this.valueList.append(new StringBuffer().append(i + 1).append(". ").append(name).append(" - ").append(value).append(" ").append(unit).toString(), null);
            }
        }
    }

    /**
     * Copies the string backwards, adds a space after every third char unless it is the last one,
     * then reverses. Example: "1234567" builds "765 432 1" and returns "1 234 567"; "123" gets no
     * space because i reaches the length.
     */
    private static String groupDigits(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= s.length(); i++) {
            sb.append(s.charAt(s.length() - i));
            if (i != 1 && i != s.length() && i % 3 == 0) {
                sb.append(' ');
            }
        }
        return sb.reverse().toString();
    }

    @Override // javax.microedition.lcdui.CommandListener
    public final void commandAction(Command command, Displayable d) {
        if (d == this.categoryList) {
            if (command == this.backCommand) {
                WorldAtlasMIDlet.getDisplay().setCurrent(this.returnScreen);
            }
            if (command == List.SELECT_COMMAND) {
                int categoryIndex = this.categoryList.getSelectedIndex();
                loadRangeItems(categoryIndex);
                this.itemList.setSelectedIndex(0, true);
                WorldAtlasMIDlet.getDisplay().setCurrent(this.itemList);
            }
        }
        if (d == this.itemList) {
            if (command == this.backCommand) {
                WorldAtlasMIDlet.getDisplay().setCurrent(this.categoryList);
            }
            if (command == List.SELECT_COMMAND) {
                int currentItem = this.itemList.getSelectedIndex();
                // itemList positions are relative to the category, so rangeStart turns them back
                // into a global data index.
                loadRankings(currentItem + this.rangeStart);
                this.valueList.setSelectedIndex(0, true);
                WorldAtlasMIDlet.getDisplay().setCurrent(this.valueList);
            }
        }
        if (d == this.valueList) {
            if (command == this.backCommand) {
                WorldAtlasMIDlet.getDisplay().setCurrent(this.itemList);
            }
            if (command == List.SELECT_COMMAND) {
                int selectedCountry = this.valueList.getSelectedIndex();
                // Opens the country stored at this row's position in itemIndexes, then passes it
                // the ranking's data index and valueList.
                this.mapCanvas.getCountryMenu().showCountry(((Integer) this.itemIndexes.elementAt(selectedCountry)).intValue());
                this.mapCanvas.getCountryMenu().prepareSection(this.selectedItem);
                this.mapCanvas.getCountryMenu().onDisplayed(this.valueList);
            }
        }
    }
}
