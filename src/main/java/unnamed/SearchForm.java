/*
 * Runs place search through a form with a query field and a scope choice, plus an implicit results
 * list paged fifteen entries at a time. The search command asks the map's place database to
 * search, reads its searchResults vector and fills page one. The list's Next and Back commands
 * move between pages, and Back on page one returns to the form. Choosing an entry sends the map
 * flying to that result and makes the map current. pageIndex and results carry state between these
 * steps.
 */
package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class SearchForm implements CommandListener, ItemStateListener {

	Form searchForm;
	private List resultsList;
	ChoiceGroup scopeChoice;
	private TextField queryField;
	private Command searchCommand;
	private Command backCommand;
	private GameContext mapScreen;
	/**
	 * Not assigned in this class, so it must be set before the form is shown, because Back passes
	 * it to setCurrent.
	 */
	Displayable returnScreen;
	private Vector results;
	private Command nextPageCommand;
	/**
	 * Zero-based page shown in the results list; page p covers results p*15 through p*15+14.
	 */
	private int pageIndex;
	/**
	 * True when the second scope option is selected.
	 */
	public boolean searchEverywhere;

	public SearchForm(GameContext mapScreen) {
		// Create search form components
		searchForm = new Form(WorldAtlasMIDlet.getStrBundle().getString(
				"SEARCH"));
		resultsList = new List(WorldAtlasMIDlet.getStrBundle().getString(
				"SEARCH_RESULTS"), List.IMPLICIT);
		scopeChoice = new ChoiceGroup(WorldAtlasMIDlet.getStrBundle()
				.getString("SEARCH_IN"), Choice.EXCLUSIVE, new String[] {
				WorldAtlasMIDlet.getStrBundle().getString(
						"SEARCH_IN_VISIBLE_LAYERS"),
				WorldAtlasMIDlet.getStrBundle().getString(
						"SEARCH_IN_EVERYWHERE") }, null);
		// Query limited to 150 characters of any input.
		queryField = new TextField(null, null, 150, TextField.ANY);

		// Create search form commands
		searchCommand = new Command(WorldAtlasMIDlet.getStrBundle().getString(
				"SEARCH_CMD"), Command.OK, 0);
		backCommand = new Command(WorldAtlasMIDlet.getStrBundle().getString(
				"BACK"), Command.BACK, 1);
		nextPageCommand = new Command(WorldAtlasMIDlet.getStrBundle()
				.getString("NEXT_PAGE"), Command.SCREEN, 0);

		this.mapScreen = mapScreen;

		// Initialize search form
		searchForm.append(queryField);
		searchForm.append(scopeChoice);
		searchForm.addCommand(searchCommand);
		searchForm.addCommand(backCommand);
		searchForm.setCommandListener(this);
		searchForm.setItemStateListener(this);

		// Initialize search results list
		resultsList.addCommand(backCommand);
		resultsList.setCommandListener(this);
	}

	/**
	 * Back is added to both screens, so each branch first checks which displayable sent the
	 * command.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		// Commands of the search form
		if (displayable == searchForm) {
			if (command == backCommand) {
				WorldAtlasMIDlet.getDisplay().setCurrent(returnScreen);
			}
			if (command == searchCommand) {
				PlaceDatabase db = mapScreen.getPlaces();
				db.search(queryField.getString());
				results = db.searchResults;
				resultsList.deleteAll();
				// Removing first stops the command from being added twice across repeated
				// searches, and a search without results offers none.
				resultsList.removeCommand(nextPageCommand);
				if (results.size() == 0) {
					resultsList
							.append(WorldAtlasMIDlet.getStrBundle().getString(
									"SEARCH_NO_RESULTS"), null);
					resultsList.setTitle(WorldAtlasMIDlet.getStrBundle()
							.getString("SEARCH_RESULTS"));
				} else {
					// Fills page one with at most 15 results.
					for (int i = 0; i < results.size()
							&& i < 15; i++) {
						SearchResult database = (SearchResult) results
								.elementAt(i);
						resultsList.append(database.point.name,
								database.point.getIcon());
					}
					pageIndex = 0;
					if (results.size() > 15) {
						resultsList.addCommand(nextPageCommand);
					}
					// The page count rounds up: 31 results give (31 - 1) / 15 + 1 = 3 pages, and
					// 15 results give 1.
					final int i = (results.size() - 1)
							/ 15 + 1;
					resultsList
							.setTitle(new StringBuffer()
									.append(WorldAtlasMIDlet.getStrBundle()
											.getString("SEARCH_RESULTS"))
									.append(" (").append(pageIndex + 1)
									.append("/").append(i).append(")")
									.toString());
				}
				pageIndex = 0;
				// Both branches leave at least one entry, so index 0 exists.
				resultsList.setSelectedIndex(0, true);
				WorldAtlasMIDlet.getDisplay().setCurrent(resultsList);
			}
		}
		// Commands of the search results
		if (displayable == resultsList) {
			if (command == backCommand) {
				// Back steps to the previous page and only leaves the list from page one.
				if (pageIndex == 0) {
					WorldAtlasMIDlet.getDisplay().setCurrent(searchForm);
				} else {
					--pageIndex;
					resultsList.deleteAll();
					for (int i = pageIndex
							* 15; i < results
							.size()
							&& i < (pageIndex + 1)
									* 15; i++) {
						SearchResult database = (SearchResult) results
								.elementAt(i);
						resultsList.append(database.point.name,
								database.point.getIcon());
					}
					final int i = (results.size() - 1)
							/ 15 + 1;
					resultsList
							.setTitle(new StringBuffer()
									.append(WorldAtlasMIDlet.getStrBundle()
											.getString("SEARCH_RESULTS"))
									.append(" (").append(pageIndex + 1)
									.append("/").append(i).append(")")
									.toString());
					// A later page exists after stepping back, so Next is re-added. Removing it
					// first avoids a duplicate.
					resultsList.removeCommand(nextPageCommand);
					if (results.size() > (pageIndex + 1)
							* 15) {
						resultsList.addCommand(nextPageCommand);
					}
				}
			}
			if (command == nextPageCommand) {
				pageIndex++;
				resultsList.deleteAll();
				for (int i = pageIndex
						* 15; i < results
						.size()
						&& i < (pageIndex + 1)
								* 15; i++) {
					SearchResult database = (SearchResult) results
							.elementAt(i);
					resultsList.append(database.point.name,
							database.point.getIcon());
				}
				final int i = (results.size() - 1)
						/ 15 + 1;
				resultsList.setTitle(new StringBuffer()
						.append(WorldAtlasMIDlet.getStrBundle().getString(
								"SEARCH_RESULTS")).append(" (")
						.append(pageIndex + 1).append("/").append(i)
						.append(")").toString());
				// Next is dropped on the last page: with 31 results, page index 2 gives 31 <= 45.
				if (results.size() <= (pageIndex + 1)
						* 15) {
					resultsList.removeCommand(nextPageCommand);
				}
			}
			// The "no results" entry has no search result behind it
			if (command == List.SELECT_COMMAND && results.size() > 0) {
				// Returns the map to its idle, running state before the fly-to target and pending
				// feature are set and fly-to begins.
				mapScreen.showIdle();
				mapScreen.resume();
				// The list shows only one page, so the selected row is offset by pageIndex*15 to
				// index the full results. For example, row 3 on page index 1 is result 18.
				SearchResult database = (SearchResult) results.elementAt(resultsList
						.getSelectedIndex()
						+ pageIndex
						* 15);
				mapScreen.setFlyTarget(database);
				mapScreen.getLocationPanel().setPendingFeature(database.point);
				mapScreen.enterFlyTo();
				WorldAtlasMIDlet.getDisplay().setCurrent(mapScreen);
			}
		}
	}

	/**
	 * Index 0 is visible layers and index 1 is everywhere.
	 */
	public final void itemStateChanged(Item item) {
		if (item == scopeChoice) {
			if (scopeChoice.getSelectedIndex() == 0)
				searchEverywhere = false;
			else
				searchEverywhere = true;
		}
	}
}
