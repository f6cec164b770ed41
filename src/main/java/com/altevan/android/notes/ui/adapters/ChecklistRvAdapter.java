/*
 * Backs an editable checklist in a RecyclerView, where an empty item at the end of the list serves
 * as the entry slot. Each ChecklistVH writes user edits straight into the shared checklistItems
 * list. Typing in the last row appends a fresh empty item, and clearing the second-to-last row
 * removes the trailing one. Toggling the checkbox updates the item and rebinds it so
 * strike-through follows. bind raises an isBinding flag so that its own updates to the views are
 * not written back to the model. getFinalChecklistItems drops blank entries, and pressing a row's
 * drag handle asks OnStartDragListener to start a drag.
 */
package com.altevan.android.notes.ui.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.altevan.android.notes.R;
import com.altevan.android.notes.models.ChecklistItem;
import com.altevan.android.notes.ui.listeners.OnStartDragListener;

import java.util.ArrayList;
import java.util.List;

public class ChecklistRvAdapter extends RecyclerView.Adapter<ChecklistRvAdapter.ChecklistVH> {
  private static final String TAG = "ChecklistRvAdapter";
  /**
   * Public, and changed in place by the view holders. The constructor and setChecklistItems each
   * append an empty entry to the end.
   */
  public List<ChecklistItem> checklistItems;
  private Context context;
  private LayoutInflater layoutInflater;
  private RecyclerView rvChecklist;
  private LinearLayoutManager linearLayoutManager;
  private final OnStartDragListener onStartDragListener;

  public ChecklistRvAdapter(Context context, LinearLayoutManager linearLayoutManager, OnStartDragListener onStartDragListener) {
    this.context = context;
    this.linearLayoutManager = linearLayoutManager;
    this.onStartDragListener = onStartDragListener;
    layoutInflater = LayoutInflater.from(context);
    checklistItems = new ArrayList<>();
    checklistItems.add(new ChecklistItem());
  }

  /**
   * Adopts the caller's list instead of copying it, then appends the empty entry slot to that same
   * list, so the caller sees the extra item. Clearing empties the previous list object first. No
   * change notification is sent here.
   */
  public void setChecklistItems(List<ChecklistItem> checklistItems) {
    this.checklistItems.clear();
    this.checklistItems = checklistItems;
    this.checklistItems.add(new ChecklistItem());

  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    rvChecklist = recyclerView;
  }

  @Override
  public ChecklistVH onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ChecklistVH(layoutInflater.inflate(R.layout.rv_item_checklist, parent, false));
  }

  @Override
  public void onBindViewHolder(ChecklistVH holder, int position) {
    holder.bind(checklistItems.get(position));
  }

  @Override
  public int getItemCount() {
    return checklistItems != null ? checklistItems.size() : 0;
  }

  /**
   * Drops every item whose text is null or empty, including the trailing entry slot. The returned
   * list holds the same item instances, not copies.
   */
  public ArrayList<ChecklistItem> getFinalChecklistItems() {
    ArrayList<ChecklistItem> finalChecklistItems = new ArrayList<>();
    for (ChecklistItem checklistItem : checklistItems) {
      if (!TextUtils.isEmpty(checklistItem.getItem())) {
        finalChecklistItems.add(checklistItem);
      }
    }
    return finalChecklistItems;
  }

  class ChecklistVH extends RecyclerView.ViewHolder {
    @BindView(R.id.ivItemDragHandle)
    ImageView ivItemDragHandle;
    @BindView(R.id.cbItemChecked)
    AppCompatCheckBox cbItemChecked;
    @BindView(R.id.etItem)
    EditText etItem;
    @BindView(R.id.ivRemoveItem)
    ImageView ivRemoveItem;

    /**
     * True only while bind runs, so the text and checkbox listeners ignore the changes bind makes
     * itself.
     */
    private boolean isBinding = false;
    ChecklistVH(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);

      etItem.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
          Log.d(TAG, "onKey() called with: keyCode = [" + keyCode + "], event = [" + keyEvent + "]");
          if (keyCode == KeyEvent.KEYCODE_NAVIGATE_NEXT) {
            Log.d(TAG, "onKey: Next pressed");
          }
          return false;
        }
      });
      // notifyItemChanged rebinds the row, which applies or removes strike-through for the new
      // state. The isBinding check stops bind's own setChecked from looping back here.
      cbItemChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          Log.d(TAG, "onCheckedChanged() called with: isChecked = [" + isChecked + "]");
          if (!isBinding) {
            checklistItems.get(getAdapterPosition()).setChecked(isChecked);
            notifyItemChanged(getAdapterPosition());
          }
        }
      });

      // Only ACTION_DOWN starts a drag. Returning false leaves the touch unconsumed.
      ivItemDragHandle.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            onStartDragListener.onStartDrag(ChecklistVH.this);
          }

          return false;
        }
      });

    }

    @OnTextChanged(R.id.etItem)
    void onItemTextChanged(CharSequence csItem, int start, int before, int count) {
      Log.d(TAG, "onItemTextChanged() called with: csItem = [" + csItem + "], start = [" + start + "], before = [" + before + "], count = [" + count + "]");
      // Ignored during bind, where setText would otherwise write the same value back to the model
      // and could insert or remove rows.
      if (isBinding) return;
      String item = csItem.toString();
      ivRemoveItem.setVisibility(item.isEmpty() ? View.INVISIBLE : View.VISIBLE);
      int pos = getAdapterPosition();
      checklistItems.get(pos).setItem(item);

      cbItemChecked.setEnabled(true);
      if (!TextUtils.isEmpty(item)) {
        // Example: with items ["a", ""] the count is 2. Typing "b" at position 1 equals count - 1,
        // so an empty item is appended, giving ["a", "b", ""], and the list scrolls to index 2.
        if (pos == getItemCount() - 1) {
          checklistItems.add(new ChecklistItem());
          notifyItemInserted(pos + 1);
          rvChecklist.smoothScrollToPosition(getItemCount() - 1);
        }
      } else {
        Log.d(TAG, "onItemTextChanged: pos: " + pos + ", itemCount: " + getItemCount());
        // Example: with ["a", "b", ""] the count is 3. Clearing position 1 equals count - 2, so
        // the trailing empty item at index 2 is removed, leaving ["a", ""]. Clearing an earlier
        // row keeps every row.
        if (pos == getItemCount() - 2) {
          checklistItems.remove(pos + 1);
          notifyItemRemoved(pos + 1);
        }
      }
    }

    @OnClick(R.id.ivRemoveItem)
    void onRemoveItem() {
      checklistItems.remove(getAdapterPosition());
      notifyItemRemoved(getAdapterPosition());
    }

    private String getEtItemText() {
      return etItem.getText().toString();
    }

    @OnFocusChange(R.id.etItem)
    void onFocusChange(View v, boolean hasFocus) {
      // The remove icon is visible only while the field has focus and contains text.
      ivRemoveItem.setVisibility(hasFocus && !getEtItemText().isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Strike-through is set or cleared with a bitwise OR or AND-NOT on the existing paint flags,
     * so other paint flags are preserved.
     */
    public void bind(ChecklistItem checklistItem) {
      isBinding = true;
      etItem.setText(checklistItem.getItem());
      if (checklistItem.isChecked())
        etItem.setPaintFlags(etItem.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      else
        etItem.setPaintFlags(etItem.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
      cbItemChecked.setChecked(checklistItem.isChecked());
      // Here the icon follows focus alone, whether or not the text is empty.
      ivRemoveItem.setVisibility(etItem.hasFocus() ? View.VISIBLE : View.INVISIBLE);
      isBinding = false;
    }
  }
}
