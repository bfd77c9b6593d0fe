/*
 * Builds the reviewer's dialog for one task result: a radio group picks the mark and a checkbox
 * says whether the task is finished, and both are prefilled from the given result. Pressing the
 * positive button writes both values into that same result object and saves it through
 * ResultsPumper.setResult. The success or error code from that save reaches the caller's listener
 * after the dialog has closed. The context given to the constructor must be an Activity, since it
 * is cast.
 */
package com.seltaLix.stdachievements.Results;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.seltaLix.stdachievements.R;

public class ResultDialog {
    private Context context = null;
    private Activity activity = null ;
    /**
     * reviewRadioGroup and checkBox are set in createDialog after the builder, and the click
     * listener reads them when clicked, so they always point at the views of the most recently
     * created dialog.
     */
    private RadioGroup reviewRadioGroup ;

    public interface ResultDialogInterfcae{
        void saved() ;
        void onError(int error) ;
    }


    private CheckBox checkBox ;
    private boolean endTask ;

    public  ResultDialog(Context mContext) {
        this.context = mContext ;
        activity = (Activity) mContext ;
    }

    public AlertDialog createDialog(ResultDetails result , ResultDialogInterfcae listener){
        LayoutInflater li = activity.getLayoutInflater();

        View view = li.inflate(R.layout.review_task, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity).setTitle(R.string.review_task)
                .setView(view)
                .setIcon(R.drawable.review)

                .setPositiveButton(R.string.review,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                               // getMark returns an int; the cast to long lets it box to the Long
                               // that setMark expects.
                               result.setMark((long) getMark(reviewRadioGroup));
                               result.setFinished(checkBox.isChecked());
                               ResultsPumper.setResult(result, new ResultsPumper.SetkResultListener() {
                                   @Override
                                   public void onResultsSet() {
                                       listener.saved();
                                   }

                                   @Override
                                   public void onError(int error) {
                                       listener.onError(error);
                                   }
                               });


                            }
                        })

                .setNegativeButton(R.string.cancel, null);


        reviewRadioGroup = (RadioGroup) view.findViewById(R.id.reviewRadioGroup);

        checkBox = view.findViewById(R.id.end_task);
        if (result != null) {
            endTask = result.isFinished();
            // Prefills the selection from the stored mark; a mark with no matching button, such as
            // 0, clears it.
            switch (result.getMark()){
                case Score.EXCELLENT:
                    reviewRadioGroup.check(R.id.excellent);
                    break;
                case Score.GOOD:
                    reviewRadioGroup.check(R.id.good);
                    break;
                case Score.REJECTED:
                    reviewRadioGroup.check(R.id.rejected);
                    break;
                default :reviewRadioGroup.clearCheck();
                break;
            }
        }else {
            endTask = false ;
        }
        checkBox.setChecked(endTask);

        return alertDialogBuilder.create();

    }




    /**
     * Reads the checked button back into a Score constant; with nothing checked the id is -1 and
     * the mark is NOT_FINISHED, 0.
     */
    private static int getMark( RadioGroup group) {
        int mark = 0 ;
        int selectRb = group.getCheckedRadioButtonId();

        switch (selectRb){
            case R.id.excellent : mark = Score.EXCELLENT ;break;
            case R.id.good : mark = Score.GOOD ; break;
            case R.id.rejected : mark = Score.REJECTED ; break;
            default :mark = Score.NOT_FINISHED ;
        }

        return mark ;
    }

}
