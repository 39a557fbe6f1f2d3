/*
 * Lets the user browse the map's places layer by layer and fly to a chosen place. A first list
 * shows the ten layer names with icons. Selecting one loads that layer's Vector from the canvas's
 * place store into pageItems and shows pageList, which lists the places 15 at a time. Next and
 * Back move pageIndex forward and backward, and Back on the first page returns to the layer list.
 * Selecting a place converts its on-screen row back to a Vector index, gives the place to the
 * canvas as fly target and pending feature, and shows the canvas.
 */
package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class GeoIndexMenu implements CommandListener {

	/**
	 * Each entry's position must match the same slot in layerIcons and the case number in
	 * commandAction's switch, because that number picks which Vector is loaded, so reorder all
	 * three together.
	 */
	private static final String[]
		layerNames = { WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_COUNTRIES" ),
		               WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_CITIES"    ),
		               WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_CAPITALS"  ),
		               WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_LAKES"     ),
		               WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_SEAS"      ),
		               WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_MOUNTS"    ),
		               WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_RIVERS"    ),
		               WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_CAPES"     ),
		               WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_ISLANDS"   ),
		               WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_DESERTS"   ) };

	/**
	 * Static, so each icon loader runs once when the class is initialised; slot order must line up
	 * with layerNames.
	 */
	private static final Image[]
		layerIcons = { CountryPlace  .getCountryIcons (),
		               CityPlace     .getCityIcons    (),
		               CapitalPlace  .getCapitalIcons (),
		               LakePlace     .getLakeIcons    (),
		               SeaPoint      .loadIcon        (),
		               PeakPin       .getPoiPicksImage(),
		               RiverPoint    .loadIcon        (),
		               CapePlace     .getCapeIcon     (),
		               IslandPlace   .getIslandIcons  (),
			           DesertPlace   .getDesertIcons  () };

	/**
	 * The screen shown again when Back is chosen on the layer list; each call to show replaces it.
	 */
	private Displayable previous;
	private GameContext mapCanvas;

	private List layerList = new List( WorldAtlasMIDlet.getStrBundle().getString( "INDEX_GEO" ), Choice.IMPLICIT, layerNames, layerIcons );

	private Command backCommand = new Command( WorldAtlasMIDlet.getStrBundle().getString( "BACK" )
	                                         , Command.BACK
	                                         , 1 );
	/**
	 * Not attached in the constructor; refreshPage adds it and takes it away again on the last
	 * page.
	 */
	private Command nextCommand = new Command( WorldAtlasMIDlet.getStrBundle().getString( "NEXT_PAGE" )
	                                         , Command.SCREEN
	                                         , 0 );

	/**
	 * Created without a title; refreshPage sets one on every page change.
	 */
	private List    pageList = new List( null, Choice.IMPLICIT );
	/**
	 * The chosen layer's places; refreshPage and the place-selection branch both read it, so it
	 * must be set before pageList is shown.
	 */
	private Vector  pageItems;
	/**
	 * Zero-based page number: page p covers elements p*15 to p*15+14, and choosing a layer resets
	 * it to 0.
	 */
	private int     pageIndex;

	// ========================================================================
	// == Public methods ======================================================
	// ========================================================================

	public GeoIndexMenu( GameContext canvas ) {
		mapCanvas = canvas;
		layerList.addCommand( backCommand );
		layerList.setCommandListener( this );
		pageList.addCommand( backCommand );
		pageList.setCommandListener( this );
	}


	/**
	 * Selects the first layer on every visit, so the list does not keep the last choice, then
	 * displays it.
	 */
	public final void show( Displayable previousScreen ) {
		previous = previousScreen;
		layerList.setSelectedIndex( 0, true );
		WorldAtlasMIDlet.getDisplay().setCurrent( layerList );
	}
	// ------------------------------------------------------------------------
	public final void commandAction( Command command
	                               , Displayable screen ) {
		if( screen == layerList ) {
			if( command == backCommand ) {
				WorldAtlasMIDlet.getDisplay().setCurrent( previous );
			}
			// Every case takes the same steps: pick the Vector, rebuild from page 0 (reset above),
			// then show the page list. An index outside 0–9 does nothing.
			if( command == List.SELECT_COMMAND ) {
				int i = layerList.getSelectedIndex();
				pageIndex = 0;
				switch( i ) {
					case 0:
						pageItems = mapCanvas.getPlaces().countryList;
						refreshPage();
						WorldAtlasMIDlet.getDisplay().setCurrent( pageList );
						break;
					case 1:
						pageItems = mapCanvas.getPlaces().cityList;
						refreshPage();
						WorldAtlasMIDlet.getDisplay().setCurrent( pageList );
						break;
					case 2:
						pageItems = mapCanvas.getPlaces().capitalList;
						refreshPage();
						WorldAtlasMIDlet.getDisplay().setCurrent( pageList );
						break;
					case 3:
						pageItems = mapCanvas.getPlaces().lakeList;
						refreshPage();
						WorldAtlasMIDlet.getDisplay().setCurrent( pageList );
						break;
					case 4:
						pageItems = mapCanvas.getPlaces().seaList;
						refreshPage();
						WorldAtlasMIDlet.getDisplay().setCurrent( pageList );
						break;
					case 5:
						pageItems = mapCanvas.getPlaces().mountainList;
						refreshPage();
						WorldAtlasMIDlet.getDisplay().setCurrent( pageList );
						break;
					case 6:
						pageItems = mapCanvas.getPlaces().riverList;
						refreshPage();
						WorldAtlasMIDlet.getDisplay().setCurrent( pageList );
						break;
					case 7:
						pageItems = mapCanvas.getPlaces().capeList;
						refreshPage();
						WorldAtlasMIDlet.getDisplay().setCurrent( pageList );
						break;
					case 8:
						pageItems = mapCanvas.getPlaces().islandList;
						refreshPage();
						WorldAtlasMIDlet.getDisplay().setCurrent( pageList );
						break;
					case 9:
						pageItems = mapCanvas.getPlaces().desertList;
						refreshPage();
						WorldAtlasMIDlet.getDisplay().setCurrent( pageList );
						break;
				}
			}
		}
		if( screen == pageList ) {
			if( command == backCommand ) {
				// Back from the first page leaves the layer; from a later page it goes back one
				// page, e.g. from 3/3 to 2/3.
				if( pageIndex == 0 ) {
					WorldAtlasMIDlet.getDisplay().setCurrent( layerList );
				}
				else {
					pageIndex--;
					refreshPage();
					WorldAtlasMIDlet.getDisplay().setCurrent( pageList );
				}
			}
			if( command == nextCommand ) {
				pageIndex++;
				refreshPage();
				WorldAtlasMIDlet.getDisplay().setCurrent( pageList );
			}
			if( command == List.SELECT_COMMAND ) {
				mapCanvas.showIdle();
				mapCanvas.resume();
				// The selected row counts from the top of the current page, so the element is row
				// + pageIndex*15; e.g. row 4 with pageIndex 2 is element 34.
				final Place place = (Place)pageItems.elementAt(
					pageList.getSelectedIndex() + pageIndex * 15
				);
				mapCanvas.setFlyTarget( new SearchResult(
					place, GameContext.zoomLevels.length
				));
				mapCanvas.getLocationPanel().setPendingFeature( place );
				mapCanvas.enterFlyTo();
				WorldAtlasMIDlet.getDisplay().setCurrent( mapCanvas );
			}
		}
	}

	// ========================================================================
	// == Private methods =====================================================
	// ========================================================================

	// Fills the page list with the current page of 15 entries
	private void refreshPage() {
		pageList.deleteAll();
		     // Removing first keeps nextCommand from being attached twice when pages are rebuilt.
		     pageList.removeCommand( nextCommand    );
		     pageList   .addCommand( nextCommand    );
		for( int i = pageIndex * 15
			; i < pageItems.size() && i < (pageIndex+1) * 15
			; i++ ) {
			final Place place = (Place)pageItems.elementAt( i );
			pageList.append( place.name, null );
		}
		// set title
		final int pages = (pageItems.size() - 1) / 15 + 1;
		pageList.setTitle( layerList.getString( layerList.getSelectedIndex() ) +
		                   " (" + (pageIndex + 1) + "/" + pages + ")" );
		// This is the last page when every remaining place fits on it. With 31 places and
		// pageIndex 2, 31 <= 45, so Next is removed.
		if( pageItems.size() <= (pageIndex+1) * 15 ) {
			pageList.removeCommand( nextCommand );
		}
		// An empty layer leaves the list with no rows, and selecting index 0 would then be out of
		// range.
		if( pageList.size() > 0 ) {
			pageList.setSelectedIndex( 0, true );
		}
	}
}
