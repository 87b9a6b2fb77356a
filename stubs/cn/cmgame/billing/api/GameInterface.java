// Stand-in for the China Mobile billing SDK's exit call, which can't be had here:
// a plain dialog asks whether to quit and tells the callback the answer.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class GameInterface{

    public interface GameExitCallback{
        void onConfirmExit();
        void onCancelExit();
    }

    public static void exit(Activity activity, final GameExitCallback callback){
        new AlertDialog.Builder(activity)
                .setMessage("Quit the game?")
                .setPositiveButton("Quit", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        callback.onConfirmExit();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        callback.onCancelExit();
                    }
                })
                .show();
    }
}
