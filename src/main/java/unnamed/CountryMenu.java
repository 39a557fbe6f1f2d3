/*
 * Builds a per-country detail menu: an implicit list of seven section names, each opening a form
 * that showCountry fills from the place database. showCountry has to run before the menu is shown,
 * so that the forms hold the chosen country. onDisplayed records the screen to return to. It then
 * shows either the list or a form chosen earlier by prepareSection. Fact names in the forms are
 * hyperlinks whose fact index is kept in itemIndexMap, so activating one opens the ranking screen
 * for that fact. Back steps from a form to the list, and from the list to the recorded return
 * screen, resuming the owner when that screen is the game canvas.
 */
package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

public final class CountryMenu implements CommandListener, ItemCommandListener {

    /**
     * Supplies the place database and settings, and is paused or resumed when the menu is entered
     * from or left to the game canvas.
     */
    private GameContext owner;
    /**
     * Set on every onDisplayed call; back on the list always returns here.
     */
    private Displayable returnScreen;
    /**
     * The order matters: commandAction maps list indices 0 to 6 to the forms in exactly this
     * order, so reordering labels requires changing the switch too.
     */
    private static final String[] menuLabels = {
        WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_HISTORY"),
        WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_GEOGRAPHY"),
        WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_PEOPLE"),
        WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_ECONOMY"),
        WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_COMMUNICATIONS"),
        WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_TRANSPORTATION"),
        WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_MILITARY")
    };
    /**
     * IMPLICIT means a selection arrives in commandAction as List.SELECT_COMMAND.
     */
    private List menuList = new List(null, List.IMPLICIT, menuLabels, null);
    /**
     * Each form's real title is set by showCountry, which adds the country name in brackets.
     */
    private Form historyForm = new Form(WorldAtlasMIDlet.getStrBundle().getString((String) null));
    private Form geographyForm = new Form(WorldAtlasMIDlet.getStrBundle().getString((String) null));
    private Form peopleForm = new Form(WorldAtlasMIDlet.getStrBundle().getString((String) null));
    private Form economyForm = new Form(WorldAtlasMIDlet.getStrBundle().getString((String) null));
    private Form communicationsForm = new Form(WorldAtlasMIDlet.getStrBundle().getString((String) null));
    private Form transportForm = new Form(WorldAtlasMIDlet.getStrBundle().getString((String) null));
    private Form militaryForm = new Form(WorldAtlasMIDlet.getStrBundle().getString((String) null));
    private Command backCommand = new Command(WorldAtlasMIDlet.getStrBundle().getString("BACK"), Command.BACK, 1);
    /**
     * Attached to every fact-name item so that activating it reaches commandAction(Command, Item).
     */
    private Command enterCommand = new Command(WorldAtlasMIDlet.getStrBundle().getString("ENTER"), Command.ITEM, 0);
    /**
     * Set by prepareSection and consumed by the next onDisplayed call, which then shows
     * pendingScreen instead of the list.
     */
    private boolean pendingScreenSwitch;
    private Displayable pendingScreen;
    /**
     * Maps each fact-name StringItem to its index in country.facts; only non-null facts get an
     * entry.
     */
    private Hashtable itemIndexMap = new Hashtable();

    /**
     * Back is the only command on the list and the forms, and this object listens to all of them.
     */
    public CountryMenu(GameContext canvas) {
        owner = canvas;

        menuList.addCommand(backCommand);
        menuList.setCommandListener(this);

        historyForm.addCommand(backCommand);
        geographyForm.addCommand(backCommand);
        peopleForm.addCommand(backCommand);
        economyForm.addCommand(backCommand);
        communicationsForm.addCommand(backCommand);
        transportForm.addCommand(backCommand);
        militaryForm.addCommand(backCommand);

        historyForm.setCommandListener(this);
        geographyForm.setCommandListener(this);
        peopleForm.setCommandListener(this);
        economyForm.setCommandListener(this);
        communicationsForm.setCommandListener(this);
        transportForm.setCommandListener(this);
        militaryForm.setCommandListener(this);
    }

    /**
     * Uses the first place in countryList whose countryCode matches. If none matches, the forms keep
     * the previous country's content.
     */
    public final void showCountry(int code) {
        // Scans countryList linearly and stops at the first matching countryCode.
        PlaceDatabase places = owner.getPlaces();
        Vector vector = places.countryList;
        for (int i = 0; i < vector.size(); i++) {
            CountryPlace country = (CountryPlace) vector.elementAt(i);
            if (code == country.countryCode) {
                // Cleared together with the forms, so the map never refers to items from a
                // previous country.
                itemIndexMap.clear();
                historyForm.setTitle(WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_HISTORY") + " [" + country.name + "]");
                geographyForm.setTitle(WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_GEOGRAPHY") + " [" + country.name + "]");
                peopleForm.setTitle(WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_PEOPLE") + " [" + country.name + "]");
                economyForm.setTitle(WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_ECONOMY") + " [" + country.name + "]");
                communicationsForm.setTitle(WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_COMMUNICATIONS") + " [" + country.name + "]");
                transportForm.setTitle(WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_TRANSPORTATION") + " [" + country.name + "]");
                militaryForm.setTitle(WorldAtlasMIDlet.getStrBundle().getString("COUNTRY_EXTND_MILITARY") + " [" + country.name + "]");
                // All seven forms are emptied before refilling; otherwise items would pile up
                // across calls.
                communicationsForm.deleteAll();
                economyForm.deleteAll();
                geographyForm.deleteAll();
                historyForm.deleteAll();
                militaryForm.deleteAll();
                peopleForm.deleteAll();
                transportForm.deleteAll();
                menuList.setTitle(country.name);

                PlaceDatabase table = owner.getPlaces();
                // History is a single text block looked up by country code, not a fact.
                historyForm.append((String) table.historyById.get(new Integer(country.countryCode)));

                // The fact index chooses the form: 0 goes to geography, 1 to 12 to people, 13 to
                // 47 to economy, 48 to 51 to communications, 52 to 56 to transport, and 57 onward
                // to military. prepareSection uses the same ranges, so change both together.
                for (int j = 0; j < country.facts.size(); j++) {
                    Form form;
                    if (j <= 0) {
                        form = geographyForm;
                    } else if (j < 13) {
                        form = peopleForm;
                    } else if (j < 48) {
                        form = economyForm;
                    } else if (j < 52) {
                        form = communicationsForm;
                    } else if (j < 57) {
                        form = transportForm;
                    } else {
                        form = militaryForm;
                    }
                    Object param;
                    // Null facts are skipped entirely, so a form can end up with fewer items than
                    // its index range.
                    if ((param = country.facts.elementAt(j)) != null) {
                        String valueStr;
                        // Only values without a decimal point get thousands grouping, for example
                        // 1234567 becomes "1 234 567"; "12.5" is left unchanged.
                        if ((valueStr = String.valueOf(param)).indexOf('.') == -1) {
                            valueStr = formatThousands(valueStr);
                        }
                        StringItem name = new StringItem(table.nameAt(j), null, Item.HYPERLINK);
                        StringItem valueItem;
                        String unit;
                        // A "$" unit is placed before the value ("$1 000"); any other unit goes
                        // after it, separated by a space.
                        if ("$".equals(unit = table.unitAt(j))) {
                            valueItem = new StringItem(null, unit + valueStr);
                        } else {
                            valueItem = new StringItem(null, valueStr + " " + unit);
                        }

                        // The name item is the hyperlink; the value item beside it has no command.
                        name.addCommand(enterCommand);
                        name.setItemCommandListener(this);
                        name.setLayout(StringItem.LAYOUT_LEFT);
                        valueItem.setLayout(StringItem.LAYOUT_RIGHT);

                        form.append(name);
                        form.append(valueItem);

                        itemIndexMap.put(name, new Integer(j));
                    }
                }
                // Returning here keeps a later entry with the same code from overwriting the
                // forms.
                return;
            }
        }
    }

    /**
     * Only chooses the target form, using the same index ranges as showCountry; for example i = 20
     * selects economyForm. Nothing is shown until the next onDisplayed call.
     */
    public final void prepareSection(int i) {
        if (i <= 0) {
            pendingScreen = geographyForm;
        } else if (i < 13) {
            pendingScreen = peopleForm;
        } else if (i < 48) {
            pendingScreen = economyForm;
        } else if (i < 52) {
            pendingScreen = communicationsForm;
        } else if (i < 57) {
            pendingScreen = transportForm;
        } else {
            pendingScreen = militaryForm;
        }
        pendingScreenSwitch = true;
    }

    /**
     * Entry point whenever the menu is opened; d becomes the screen that back on the list returns
     * to.
     */
    public final void onDisplayed(Displayable d) {
        returnScreen = d;
        if (d instanceof GameContext) {
            // The game canvas is paused while the menu covers it; back on the list resumes it.
            owner.pause();
        }
        // A pending section jumps straight to its form; back from that form still leads to the
        // list.
        if (pendingScreenSwitch) {
            pendingScreenSwitch = false;
            WorldAtlasMIDlet.getDisplay().setCurrent(pendingScreen);
            return;
        }
        // Without a pending section, the list is shown with the first entry selected.
        menuList.setSelectedIndex(0, true);
        WorldAtlasMIDlet.getDisplay().setCurrent(menuList);
    }
    
    /**
     * Walks the digits from the right and inserts a space after every third one, except at the
     * start or end. For "1234567", the reversed buffer becomes "765 432 1", which reverses to "1
     * 234 567".
     */
    private static String formatThousands(String s) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 1; i <= s.length(); i++) {
            buffer.append(s.charAt(s.length() - i));
            if ((i != 1) && (i != s.length()) && (i % 3 == 0)) {
                buffer.append(' ');
            }
        }
        return buffer.reverse().toString();
    }
    
    /**
     * Handles commands on the list and on the forms. Back on any form returns to the list.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == menuList) {
            if (command == backCommand) {
                if (returnScreen instanceof GameContext) {
                    owner.resume();
                }
                WorldAtlasMIDlet.getDisplay().setCurrent(returnScreen);
            }
            // The list index follows the menuLabels order; an index outside 0 to 6 does nothing.
            if (command == List.SELECT_COMMAND) {
                switch (menuList.getSelectedIndex()) {
                    case 0:
                        WorldAtlasMIDlet.getDisplay().setCurrent(historyForm);
                        return;
                    case 1:
                        WorldAtlasMIDlet.getDisplay().setCurrent(geographyForm);
                        return;
                    case 2:
                        WorldAtlasMIDlet.getDisplay().setCurrent(peopleForm);
                        return;
                    case 3:
                        WorldAtlasMIDlet.getDisplay().setCurrent(economyForm);
                        return;
                    case 4:
                        WorldAtlasMIDlet.getDisplay().setCurrent(communicationsForm);
                        return;
                    case 5:
                        WorldAtlasMIDlet.getDisplay().setCurrent(transportForm);
                        return;
                    case 6:
                        WorldAtlasMIDlet.getDisplay().setCurrent(militaryForm);
                        return;
                }
            }
        } else if (command == backCommand) {
            WorldAtlasMIDlet.getDisplay().setCurrent(menuList);
        }
    }

    /**
     * Only hyperlink StringItems carry enterCommand, and each of them was registered in
     * itemIndexMap by showCountry. The fact index is used to rank countries, and the current
     * screen becomes the ranking screen's return target.
     */
    public final void commandAction(Command command, Item item) {
        if ((item instanceof StringItem)) {
            StringItem strItem = (StringItem) item;
            if (strItem.getAppearanceMode() == Item.HYPERLINK) {
                Integer index = (Integer) itemIndexMap.get(item);
                owner.getSettings().rankingScreen.showCountryRankings(index.intValue());
                owner.getSettings().rankingScreen.show(WorldAtlasMIDlet.getDisplay().getCurrent());
            }
        }
    }
}
