/**
 * Holds screen-size and key constants and turns device key codes into the game's own key numbers.
 * mapKeyCode folds the soft keys, negative game-key codes and some letter keys into small codes,
 * and toSlot maps an index of 1 or 2 to a slot.
 */
public final class KeyMap {
   public static final int screenWidth  = 320;
   public static final int screenHeight = 240;

   public static final int STATE_A = 0;
   public static final int STATE_B = 1;
   public static final int STATE_C = 0;

   public static final int KEY_RIGHT_SOFT = -7;
   public static final int KEY_LEFT_SOFT  = -6;

   public static final int ITEM_FIRST  = 0;
   public static final int ITEM_SECOND = 1;


   public static int toSlot(int keyIndex)
   {
       if (keyIndex == 1) {
           return ITEM_FIRST;
       }
       if (keyIndex == 2) {
           return ITEM_SECOND;
       }
       // Any other index gives 100, outside both slots.
       return 100;
   }

   /**
    * Results feed handlers such as MenuView.handleKey, where 2 or 50 moves up, 8 or 56 moves down
    * and 10 confirms.
    */
   public static int mapKeyCode(int keycode)
   {
       switch (keycode)
       {
           case KEY_RIGHT_SOFT: // right soft
               return 3;
           case KEY_LEFT_SOFT: // left soft
               return 10;
           case -5:
           case 'g':
           {
               // Fire returns 10 (confirm), except 5 while the stage (-5) or the resume prompt
               // (-16) is shown, where fire is the action key.
               if (GameCanvas.lastState != -5 && GameCanvas.lastState != -16)
               {
                   return 10;
               }
               return 5;
           }
           case -4: return 6;
           case -3: return 4;
           case -2: return 8;
           case -1: return 2;
           // letter keys on keyboard devices
           case 'b': return 56;
           case 'f': return 52;
           case 'h': return 54;
           case 'j': return 35;
           case 't': return 50;
           case 'u': return 42;
       }
       // Codes without a case pass through unchanged.
       return keycode;
   }

}
