/*
 * Wires a ChecklistVH's views to its fields and handlers. The item EditText forwards focus changes
 * and text changes, and the remove icon forwards debounced clicks. The view holder creates this
 * binding through ButterKnife.bind in its own constructor, passing the inflated row view. unbind
 * clears the holder's fields, then detaches each listener from the views it kept; it can run only
 * once.
 */
package com.altevan.android.notes.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altevan.android.notes.R;

public class ChecklistRvAdapter$ChecklistVH_ViewBinding implements Unbinder {
  private ChecklistRvAdapter.ChecklistVH target;

  /**
   * The view and the watcher instance are both kept because removeTextChangedListener needs the
   * exact object that was added.
   */
  private View etItemView;

  private TextWatcher etItemTextWatcher;

  private View ivRemoveItemView;

  @UiThread
  public ChecklistRvAdapter$ChecklistVH_ViewBinding(final ChecklistRvAdapter.ChecklistVH target,
      View source) {
    this.target = target;

    View view;
    target.ivItemDragHandle = Utils.findRequiredViewAsType(source, R.id.ivItemDragHandle, "field 'ivItemDragHandle'", ImageView.class);
    target.cbItemChecked = Utils.findRequiredViewAsType(source, R.id.cbItemChecked, "field 'cbItemChecked'", AppCompatCheckBox.class);
    view = Utils.findRequiredView(source, R.id.etItem, "field 'etItem', method 'onFocusChange', and method 'onItemTextChanged'");
    target.etItem = Utils.castView(view, R.id.etItem, "field 'etItem'", EditText.class);
    etItemView = view;
    // Focus events are forwarded so the holder can show the remove icon only while the field has
    // focus and contains text.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0, p1);
      }
    });
    // Only onTextChanged is forwarded, passing the text, start, before and count as received; the
    // other two TextWatcher callbacks do nothing.
    etItemTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onItemTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etItemTextWatcher);
    view = Utils.findRequiredView(source, R.id.ivRemoveItem, "field 'ivRemoveItem' and method 'onRemoveItem'");
    target.ivRemoveItem = Utils.castView(view, R.id.ivRemoveItem, "field 'ivRemoveItem'", ImageView.class);
    ivRemoveItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveItem();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChecklistRvAdapter.ChecklistVH target = this.target;
    // The first unbind nulls target, so a second call throws here before any view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivItemDragHandle = null;
    target.cbItemChecked = null;
    target.etItem = null;
    target.ivRemoveItem = null;

    // Listeners are detached from the stored views after the holder's fields have already been
    // nulled.
    etItemView.setOnFocusChangeListener(null);
    ((TextView) etItemView).removeTextChangedListener(etItemTextWatcher);
    etItemTextWatcher = null;
    etItemView = null;
    ivRemoveItemView.setOnClickListener(null);
    ivRemoveItemView = null;
  }
}
