/*
 * Holds the on/off state of the ten map layers and edits it through a form with one
 * multiple-choice group. The caller copies layerEnabled into layerChoice, sets returnScreen and
 * shows layersForm. Done copies the checked flags back into layerEnabled and returns to
 * returnScreen, so a change takes effect only after it is confirmed.
 */
package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class LayersForm implements CommandListener {

	/**
	 * This order sets the layer index used by isLayerEnabled and by the settings keys numbered 0
	 * to 9 that MainMenu writes.
	 */
	private String[]   layerNames   = { WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_COUNTRIES" ),
	                                    WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_CITIES"    ),
	                                    WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_CAPITALS"  ),
	                                    WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_LAKES"     ),
	                                    WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_SEAS"      ),
	                                    WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_MOUNTS"    ),
	                                    WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_RIVERS"    ),
	                                    WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_CAPES"     ),
	                                    WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_ISLANDS"   ),
	                                    WorldAtlasMIDlet.getStrBundle().getString( "LAYERS_DESERTS"   ) };
	Form layersForm = new Form( WorldAtlasMIDlet.getStrBundle().getString( "LAYERS" ) );
	ChoiceGroup  layerChoice = new ChoiceGroup( null, Choice.MULTIPLE, layerNames, null );

	/**
	 * Indexed like layerNames, with true meaning the layer is shown. It is filled in place from
	 * the choice group when Done is pressed.
	 */
	boolean[] layerEnabled;

	Displayable returnScreen;

	// Commands
	private Command doneCommand
		= new Command( WorldAtlasMIDlet.getStrBundle().getString( "DONE" ), Command.OK, 0 );

	// ========================================================================
	// == Public methods ======================================================
	// ========================================================================

	public LayersForm() {
		layersForm.append( layerChoice );
		layersForm.addCommand( doneCommand );
		layersForm.setCommandListener( this );
	}

	/**
	 * An index outside the array raises IllegalArgumentException instead of an array-bounds error.
	 */
	public final boolean isLayerEnabled( int i ) {
		if( i < 0 || i >= layerEnabled.length ) throw new IllegalArgumentException();
		return layerEnabled[ i ];
	}

	public final void commandAction( Command command, Displayable screen ) {
		if( screen == layersForm && command == doneCommand ) {
			// getSelectedFlags writes one flag per choice into the given array in place, so the
			// array must hold at least as many entries as the group has choices.
			layerChoice.getSelectedFlags( layerEnabled );
			WorldAtlasMIDlet.getDisplay().setCurrent( returnScreen );
		}
	}
}
