package com.belvenix.myfragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class DateSelectFragment extends DialogFragment
    implements DatePickerDialog.OnDateSetListener {

  private static final String tag = "DateSelectFragment";
  int _year = 1980;
  int _month;
  int _day;
  private OnDialogCloseListener listener;
  
  public DateSelectFragment() {
  }

  /**
   * The listener gets the callback. A fragment recreated by the framework has none, so onDateSet skips it.
   */
  public DateSelectFragment(OnDialogCloseListener listener){
	  this.listener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Fixed default date shown in the picker
    int year = 1980;
    // DatePickerDialog months are zero-based, so 06 opens the picker on July 15, 1980.
    int month = 06;
    int day = 15;

    // Create a new instance of DatePickerDialog and return it
    return new DatePickerDialog(getActivity(), this, year, month, day);
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    _year = year;
    // Converts the picker's zero-based month to 1–12, e.g. March arrives as 2 and is passed on as
    // 3; the callback gets the same value.
    _month = monthOfYear + 1;
    _day = dayOfMonth;
    
    Log.i(tag, "year=" + _year + ",monthOfYear=" + _month + ",dayOfMonth="
        + _day);
    
    if (this.listener != null) {
      this.listener.callBack(year, monthOfYear + 1, dayOfMonth);
    }
  }
  
	/**
	 * 自定义按钮事件--连接Activity
	 */
	public interface OnDialogCloseListener {
		public void callBack(int year, int monthOfYear, int dayOfMonth);
	}
}
