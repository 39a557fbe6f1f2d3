/*
 * Builds the main menu, owns the sub-screens it opens and saves the user's settings. The
 * constructor loads the menu icons and help text and creates the search, layers, views, geographic
 * index and rankings screens, all sharing one canvas. commandAction handles each menu entry. Some
 * entries copy current state into a sub-screen before showing it. Back and Reset save and return
 * to the canvas. About builds a new form each time. Exit saves before ending the MIDlet.
 * saveSettings gathers view, layer, search, globe and zoom state into the settings object and
 * writes it.
 */
package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

public final class MainMenu implements CommandListener {

	GameContext canvas;

	// Menu list
	Displayable returnScreen;
	List mainMenu;

	private Form helpForm = new Form( WorldAtlasMIDlet.getStrBundle().getString( "HELP" ) );

	public SearchForm  searchScreen;
	public LayersForm  layersScreen;
	public ViewsMenu   viewsScreen;
	private GeoIndexMenu geoIndex;
	CountryRankingsMenu rankingScreen;

	// Commands
	private Command backCommand =
		new Command( WorldAtlasMIDlet.getStrBundle().getString( "BACK" )
		           , Command.BACK
		           , 0 );

	/**
	 * This order must match the icon slots filled in the constructor and the case numbers in
	 * commandAction.
	 */
	private String[] menuNames = { WorldAtlasMIDlet.getStrBundle().getString( "SEARCH"          ),
	                               WorldAtlasMIDlet.getStrBundle().getString( "INDEX_GEO"       ),
	                               WorldAtlasMIDlet.getStrBundle().getString( "COUNTRY_RANKINGS"),
	                               WorldAtlasMIDlet.getStrBundle().getString( "LAYERS"          ),
	                               WorldAtlasMIDlet.getStrBundle().getString( "VIEWS"           ),
	                               WorldAtlasMIDlet.getStrBundle().getString( "RESET_POSITION"  ),
	                               WorldAtlasMIDlet.getStrBundle().getString( "HELP"            ),
	                               WorldAtlasMIDlet.getStrBundle().getString( "ABOUT"           ),
	                               WorldAtlasMIDlet.getStrBundle().getString( "EXIT"            ) };

	// Settings
	public RecordSettings settings
		 = new RecordSettings( WorldAtlasMIDlet.getStrBundle().getString( "RMS_SETTINGS_NAME" ) );

	// ========================================================================
	// == Public methods ======================================================
	// ========================================================================

	public MainMenu( GameContext p_canvas ) {
		canvas = p_canvas;
		// Sized from menuNames so each entry has a slot. If one load throws, that slot and the
		// later ones stay null and those entries have no image.
		Image[] icons = new Image[ menuNames.length  ];
		try {
			icons[ 0 ] = Image.createImage( "/icon_search.png" );
			icons[ 1 ] = Image.createImage( "/icon_index.png"  );
			icons[ 2 ] = Image.createImage( "/icon_ranking.png" );
			icons[ 3 ] = Image.createImage( "/icon_layers.png" );
			icons[ 4 ] = Image.createImage( "/icon_views.png"  );
			icons[ 5 ] = Image.createImage( "/icon_reset.png"  );
			icons[ 6 ] = Image.createImage( "/icon_help.png"   );
			icons[ 7 ] = Image.createImage( "/icon_about.png"  );
			icons[ 8 ] = Image.createImage( "/icon_exit.png"   );
		}
		catch ( IOException e ) {
			e.printStackTrace();
		}
		mainMenu = new List( WorldAtlasMIDlet.getStrBundle().getString( "MAIN_MENU" ), Choice.IMPLICIT, menuNames, icons );
		mainMenu.addCommand( backCommand );
		mainMenu.setCommandListener( this );
		helpForm.addCommand( backCommand );
		helpForm.setCommandListener( this );
		// Back and Reset return straight to the canvas.
		returnScreen = canvas;
		searchScreen = new SearchForm( canvas );
		layersScreen = new LayersForm();
		viewsScreen  = new ViewsMenu( p_canvas );
		geoIndex     = new GeoIndexMenu( p_canvas );
		rankingScreen = new CountryRankingsMenu( p_canvas );
		loadHelp();
	}

	private void loadHelp() {
	   InputStream is = null;
	   InputStreamReader isr = null;
	   try {
		   is = getClass().getResourceAsStream( "/help.txt" );
		   isr = new InputStreamReader( is, "UTF-8" );
		   int c;
		   StringBuffer buf = new StringBuffer();
		   boolean header = false;
		   while ( (c = isr.read()) != -1 ) {
			   if ( c == '\r' ) c = isr.read();
			   if ( c == '\n' ) {
					buf.append( '\n' );
					if ( header ) {
						header = false;
						helpForm.append( new StringItem( buf.toString(), null ) );
					}
					else
						helpForm.append( new StringItem( null, buf.toString() ) );
					// Empties the buffer for the next line; the header flag was already cleared,
					// so '@' affects just one line.
					buf.delete( 0, buf.length() );
				}
			   else if ( c == '@' ) {
				   header = true;
			   }
			   else {
				   buf.append( (char)c );
			   }
		   }
	   }
	   catch ( UnsupportedEncodingException e ) {
		   e.printStackTrace();
	   }
	   catch ( IOException e ) {
		   e.printStackTrace();
	   }
	   finally {
		   helpForm.addCommand( backCommand );
		   helpForm.setCommandListener( this );
		   // The reader is closed before the underlying stream, and any error while closing is
		   // ignored.
		   try {
			   if ( isr != null ) isr.close();
			   if ( is  != null )  is.close();
		   }
		   catch ( IOException ignore ) {}
	   }
	}

	/**
	 * Each layer flag is stored as byte 1 or 0 under KEY_LAYERS_PREFIX plus its index 0–9, in
	 * LayersForm's name order. The search scope is stored the same way. All entries are written by
	 * the single save() call at the end.
	 */
	private void saveSettings() {
		// save views
		final ViewsMenu views = viewsScreen;
        // Stored as it is; the Views case below subtracts 1 when selecting, so the value is
        // one-based.
        settings.putInt( WorldAtlasMIDlet.getStrBundle().getString( "KEY_VIEWS" ), views.selectedView );

		// save layers
        final LayersForm layers = layersScreen;
        settings.putByte( WorldAtlasMIDlet.getStrBundle().getString( "KEY_LAYERS_PREFIX" ) + "0"
                        , (byte)(layers.layerEnabled[0] ? 1 : 0 ) );
        settings.putByte( WorldAtlasMIDlet.getStrBundle().getString( "KEY_LAYERS_PREFIX" ) + "1"
                        , (byte)(layers.layerEnabled[1] ? 1 : 0 ) );
        settings.putByte( WorldAtlasMIDlet.getStrBundle().getString( "KEY_LAYERS_PREFIX" ) + "2"
                        , (byte)(layers.layerEnabled[2] ? 1 : 0 ) );
        settings.putByte( WorldAtlasMIDlet.getStrBundle().getString( "KEY_LAYERS_PREFIX" ) + "3"
                        , (byte)(layers.layerEnabled[3] ? 1 : 0 ) );
        settings.putByte( WorldAtlasMIDlet.getStrBundle().getString( "KEY_LAYERS_PREFIX" ) + "4"
                        , (byte)(layers.layerEnabled[4] ? 1 : 0 ) );
        settings.putByte( WorldAtlasMIDlet.getStrBundle().getString( "KEY_LAYERS_PREFIX" ) + "5"
                        , (byte)(layers.layerEnabled[5] ? 1 : 0 ) );
        settings.putByte( WorldAtlasMIDlet.getStrBundle().getString( "KEY_LAYERS_PREFIX" ) + "6"
                        , (byte)(layers.layerEnabled[6] ? 1 : 0 ) );
        settings.putByte( WorldAtlasMIDlet.getStrBundle().getString( "KEY_LAYERS_PREFIX" ) + "7"
                        , (byte)(layers.layerEnabled[7] ? 1 : 0 ) );
        settings.putByte( WorldAtlasMIDlet.getStrBundle().getString( "KEY_LAYERS_PREFIX" ) + "8"
                        , (byte)(layers.layerEnabled[8] ? 1 : 0 ) );
        settings.putByte( WorldAtlasMIDlet.getStrBundle().getString( "KEY_LAYERS_PREFIX" ) + "9"
                        , (byte)(layers.layerEnabled[9] ? 1 : 0 ) );

		// save search settings
        final SearchForm search = searchScreen;
		settings.putByte( WorldAtlasMIDlet.getStrBundle().getString( "KEY_SEARCH_EVERY" )
                        , (byte)(search.searchEverywhere ? 1 : 0) );

		// save scene state
		final MapScene scene = canvas.getScene();
		// The globe writes its own state into the same settings object before the zoom is added.
		scene.globe.saveTo( settings );

		// save altitude
		settings.putFloat( WorldAtlasMIDlet.getStrBundle().getString( "KEY_ALTITUDE" ), scene.zoom );

		// save settings record
		settings.save();
	}

	/**
	 * Shared by Back and Reset, so both store the state before the canvas resumes and is shown
	 * again.
	 */
	private void saveAndReturn() {
		saveSettings();

		// return to map
		canvas.resume();
		WorldAtlasMIDlet.getDisplay().setCurrent( returnScreen );
	}

	public final void commandAction( Command command, Displayable screen ) {
		if( screen == mainMenu ) {
			if( command == backCommand ) {
				saveAndReturn();
			}

			if( command == List.SELECT_COMMAND ) {
				final int i = mainMenu.getSelectedIndex();
				// Case numbers follow the order of menuNames.
				switch( i ) {
					case 0: // Search
						// Syncs the scope choice to the current flag, where index 1 means
						// everywhere and 0 otherwise, so the form opens showing that scope.
						final SearchForm search = searchScreen;
						if( search.searchEverywhere )
							 search.scopeChoice.setSelectedIndex( 1, true  );
						else search.scopeChoice.setSelectedIndex( 0, true  );
						search.returnScreen = mainMenu;
						WorldAtlasMIDlet.getDisplay().setCurrent( search.searchForm );
						break;
					case 1: // Geographic index
						geoIndex.show( mainMenu );
						break;
					case 2: // Rankings
						rankingScreen.show( mainMenu );
						break;
					case 3: // Layers
						final LayersForm layers = layersScreen;
						layers.returnScreen    = mainMenu;
						// Loads the current flags into the checkboxes, so changes left unconfirmed
						// on an earlier visit are dropped. LayersForm's Done copies them back.
						layers.layerChoice.setSelectedFlags( layers.layerEnabled );
						WorldAtlasMIDlet.getDisplay().setCurrent( layers.layersForm );
						break;
					case 4: // Views
						final ViewsMenu views = viewsScreen;
						views.previous = mainMenu;
						// selectedView is one-based and the choice index is zero-based, e.g. view
						// 2 selects index 1.
						views.viewChoice.setSelectedIndex( views.selectedView - 1, true );
						WorldAtlasMIDlet.getDisplay().setCurrent( views.form );
						break;
					case 5: // Reset position
						// Resets the globe and sets zoom to 4.0 before saving, so the stored
						// position is the reset one.
						final MapScene scene = canvas.getScene();
						scene.globe.reset();
						scene.setZoom( 4.0F );
						saveAndReturn();
						break;
					case 6: // Help
						WorldAtlasMIDlet.getDisplay().setCurrent( helpForm );
						break;
					case 7: // About
						// A new AboutForm is built on every visit and its items are appended
						// fresh. previousScreen takes whatever screen is current at that moment,
						// which is the main menu.
						final AboutForm about = new AboutForm( WorldAtlasMIDlet.getMidlet() );
						about.previousScreen = Display.getDisplay( about.midlet ).getCurrent();
						// The icon property may lack a leading slash, and the paths used here
						// start at the resource root, so one is added.
						String icon = about.midlet.getAppProperty( "MIDlet-Icon" );
						if ( icon != null ) {
							if ( !icon.startsWith( "/" ) ) icon = "/" + icon;
							try {
								about.append( new ImageItem( null, Image.createImage( icon )
								                           , ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER | ImageItem.LAYOUT_EXPAND | ImageItem.LAYOUT_2
								                           , null) );
							}
							catch ( IOException e ) {
								e.printStackTrace();
							}
						}
						// Reads /build.no byte by byte and keeps the text after "build.number="
						// (13 characters), minus its last two characters, in parentheses. For
						// example, "build.number=42\r\n" gives "(42)". A missing file throws an
						// IOException that is caught here, so buildNo stays empty.
						String buildNo = "";
						InputStream is = null;
						try {
							is = about.getClass().getResourceAsStream( "/build.no" );
							if ( is == null ) throw new IOException( "/build.no" );
							int c;
							StringBuffer buf = new StringBuffer();
							while ( (c = is.read()) != -1 ) buf.append( (char) c );
							buildNo = buf.toString();
							final int start = buildNo.indexOf( "build.number=" );
							buildNo = "(" + buildNo.substring( start + 13, buildNo.length() - 2 ) + ")";
						}
						catch ( IOException e ) {
							e.printStackTrace();
						}
						finally {
							try {
								if ( is != null ) is.close();
							}
							catch ( IOException ignore ) {}
						}
						// A missing name or version property falls back to an empty string, so the
						// text never shows null.
						String name;
						if ( (name = about.midlet.getAppProperty( "MIDlet-Name" )) == null ) name = "";
						String version = "";
						if ( (version = about.midlet.getAppProperty( "MIDlet-Version" )) == null ) version = "";
						version += " " + buildNo;

						StringItem about1;
						// If about.text is empty, the credit line is followed by a blank line.
						// Otherwise the text follows on a line that starts with a comma.
						if ( about.text.equals("") ) {
							about.append( about1 = new StringItem( name + " " + version + "\n"
							                                     , "\u00A9 " + about.year + " Example Maps Ltd.\n"
							                                     + "\n") );
						}
						else {
							about.append( about1 = new StringItem( name + " " + version + "\n"
							                                     , "\u00A9 " + about.year + " Example Maps Ltd.\n"
							                                     + ", " + about.text + "\n") );
						}
						// LAYOUT_2 turns on the newer layout bits, and NEWLINE_BEFORE with EXPAND
						// puts each item on its own full-width row.
						about1.setLayout( javax.microedition.lcdui.Item.LAYOUT_LEFT
						                | javax.microedition.lcdui.Item.LAYOUT_NEWLINE_BEFORE
						                | javax.microedition.lcdui.Item.LAYOUT_EXPAND
						                | javax.microedition.lcdui.Item.LAYOUT_2 );

						StringItem allRights;
						about.append( allRights = new StringItem( null, "All rights reserved." ) );
						allRights.setLayout( javax.microedition.lcdui.Item.LAYOUT_LEFT
								           | javax.microedition.lcdui.Item.LAYOUT_NEWLINE_BEFORE
								           | javax.microedition.lcdui.Item.LAYOUT_EXPAND
								           | javax.microedition.lcdui.Item.LAYOUT_2 );

						StringItem warning;
						about.append( warning = new StringItem( "Warning\n"
						                                      , "This software is protected by international copyrights.\n"
						                                      + "Copying and/or distributions without the prior written consent is strictly prohibited by law.\n"
						                                        ) );
						warning.setLayout( javax.microedition.lcdui.Item.LAYOUT_LEFT
						                 | javax.microedition.lcdui.Item.LAYOUT_NEWLINE_BEFORE
						                 | javax.microedition.lcdui.Item.LAYOUT_EXPAND
				                           | javax.microedition.lcdui.Item.LAYOUT_2 );
						StringItem web;
						about.append( web = new StringItem( "Web Site\n"
						                                  , "www.examplemaps.example" ) );
						web.setLayout( javax.microedition.lcdui.Item.LAYOUT_LEFT
						             | javax.microedition.lcdui.Item.LAYOUT_NEWLINE_BEFORE
						             | javax.microedition.lcdui.Item.LAYOUT_EXPAND
			                       | javax.microedition.lcdui.Item.LAYOUT_2 );
						Display.getDisplay( about.midlet ).setCurrent( about );
						break;
					case 8: // Exit
						// Saves before notifyDestroyed, because the MIDlet ends right after and
						// nothing is written later.
						saveSettings();
						WorldAtlasMIDlet.getMidlet().notifyDestroyed();
						break;
				} // submenus
			} // item selected
		} // main menu
		// Back from help returns to the main menu, not to the canvas.
		if( screen == helpForm ) {
			if( command == backCommand ) {
				WorldAtlasMIDlet.getDisplay().setCurrent( mainMenu );
			}
		}
	} // commandAction()
}
