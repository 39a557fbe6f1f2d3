/*
 * Shows a form with an exclusive choice between the normal and night globe views. When Done is
 * pressed, it switches the globe texture to match and returns to the Displayable stored in
 * previous.
 */
package unnamed;

import com.garlaro.worldatlas.WorldAtlasMIDlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ViewsMenu implements CommandListener {

   private GameContext app;

   /**
    * The order of the entries sets the choice indexes that commandAction maps: 0 to the day
    * texture and 1 to the night texture.
    */
   private String[] viewNames = {
      WorldAtlasMIDlet.getStrBundle().getString("VIEWS_NORMAL"),
      WorldAtlasMIDlet.getStrBundle().getString("VIEWS_NIGHT")
   };

   Form form;
   ChoiceGroup viewChoice;
   Displayable previous;

   private Command doneCommand;

   public int selectedView;

   public ViewsMenu(GameContext app) {

      form = new Form(WorldAtlasMIDlet.getStrBundle().getString("VIEWS"));

      viewChoice = new ChoiceGroup(null, Choice.EXCLUSIVE, viewNames, null);

      form.append(viewChoice);

      doneCommand = new Command(WorldAtlasMIDlet.getStrBundle().getString("DONE"), Command.OK, 0);

      form.addCommand(doneCommand);

      form.setCommandListener(this);

      this.app = app;
   }

   public final void commandAction(Command c, Displayable d) {

      if (d == form) {

         if (c == doneCommand) {

            // The stored value is one-based, so the first entry becomes 1; any index outside the
            // two entries falls through to the day texture.
            selectedView = viewChoice.getSelectedIndex() + 1;

            switch (selectedView) {

            case 1 :

               app.getScene().globe.useDayTexture();
               break;

            case 2 :
               app.getScene().globe.useNightTexture();
               break;

            default :
               app.getScene().globe.useDayTexture();
            }

            WorldAtlasMIDlet.getDisplay().setCurrent(previous);
         }
      }
   }
}
