/*
 * Watches an auto-complete field and reacts on every text change. It shows or hides a sub-region
 * layout, clears the next field when the region is unrecognised and sets the hosting activity's
 * isTaiwan flag. It then reloads the dropdown suggestions from the activity's getItemFromDb. It
 * acts only when the context is an AddDataActivity or an EditDataActivity; any other context makes
 * the callbacks do nothing.
 */
package net.ixleto.polaris_iexhibition.Tools.Other;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.ixleto.polaris_iexhibition.Activity.AddDataActivity;
import net.ixleto.polaris_iexhibition.Activity.EditDataActivity;

public class CustomAutoCompleteTextChangedListener implements TextWatcher {

    /**
     * The context doubles as the host activity and is cast to one of the two activity types
     * whenever the text changes.
     */
    Context context;
    ArrayAdapter<String> adapter;
    EditText nextView;
    CustomAutoCompleteView view;
    LinearLayout linearLayout;

    public CustomAutoCompleteTextChangedListener(Context context, CustomAutoCompleteView view, ArrayAdapter<String> adapter, EditText edt, LinearLayout layout) {
        this.context = context;
        this.adapter = adapter;
        this.view = view;
        this.nextView = edt;
        this.linearLayout = layout;
        // A null layout is swapped for a new detached LinearLayout so the later setVisibility
        // calls never hit null, though its visibility then shows nothing on screen.
        if (layout == null) {
            linearLayout = new LinearLayout(context);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence userInput, int start,
                              int before, int count) {
        // 根据输入的地区切换下级区域栏的显示，其他地区时清空下级文本框，
        // 并从数据库刷新下拉建议
        if (context instanceof AddDataActivity) {
            // Only exact matches of the two literals show the sub-region layout, and they differ
            // only in the isTaiwan value; anything else hides it and empties nextView.
            if (userInput.toString().equals("台灣")) {
                ((AddDataActivity)context).isTaiwan = true;
                linearLayout.setVisibility(View.VISIBLE);
            } else if (userInput.toString().equals("中國")) {
                ((AddDataActivity)context).isTaiwan = false;
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
                nextView.setText("");
            }
            // A null result removes the dropdown adapter; otherwise a fresh simple one-line
            // ArrayAdapter built from the lookup replaces it, and the lookup runs a second time to
            // fill it.
            if (((AddDataActivity) context).getItemFromDb(userInput.toString()) != null) {
                view.setAdapter(new ArrayAdapter<String>(context,
                        android.R.layout.simple_dropdown_item_1line, ((AddDataActivity) context)
                        .getItemFromDb(userInput.toString())));
            }
            else {
                view.setAdapter(null);
            }
            // This notifies the adapter passed to the constructor, not the one just set on the
            // view.
            adapter.notifyDataSetChanged();
        } else if (context instanceof EditDataActivity) {
            if (userInput.toString().equals("台灣")) {
                ((EditDataActivity)context).isTaiwan = true;
                linearLayout.setVisibility(View.VISIBLE);
            } else if (userInput.toString().equals("中國")) {
                ((EditDataActivity)context).isTaiwan = false;
                linearLayout.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setVisibility(View.GONE);
                nextView.setText("");
            }

            if (((EditDataActivity) context).getItemFromDb(userInput.toString()) != null) {
                view.setAdapter(new ArrayAdapter<String>(context,
                        android.R.layout.simple_dropdown_item_1line, ((EditDataActivity) context)
                        .getItemFromDb(userInput.toString())));
            }
            else {
                view.setAdapter(null);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
