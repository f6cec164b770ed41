/*
 * Renders checklist items as one styled block of text, one item per line.
 */
package com.altevan.android.notes.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.altevan.android.notes.R;
import com.altevan.android.notes.models.ChecklistItem;

import java.util.List;

public class NotesHelper {

  /**
   * Checked items get a grey check mark, one space and grey struck-through text; unchecked items
   * get a box and three spaces. When isLocked is set, the text is masked by
   * CharHelper.convertToStars first, so the spans use the masked length. An empty list gives an
   * empty builder.
   */
  public static SpannableStringBuilder getChecklistContent(Context context, List<ChecklistItem> checklistItems, boolean isLocked) {
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    for (ChecklistItem checklistItem : checklistItems) {
      String item = isLocked ? CharHelper.convertToStars(checklistItem.getItem()) : checklistItem.getItem();
      SpannableString spannableString = new SpannableString(item);
      if (checklistItem.isChecked()) {
        spannableString.setSpan(new StrikethroughSpan(), 0, item.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.darkGrey)), 0, item.length(), 0);

        SpannableString spannableCheckedUnicode = new SpannableString(CharHelper.CHECKED_UNICODE); // Checked item unicode
        spannableCheckedUnicode.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.darkGrey)), 0, 1, 0);
        spannableStringBuilder.append(spannableCheckedUnicode);

        spannableStringBuilder.append(" ");
      } else {
        spannableStringBuilder.append(CharHelper.UNCHECKED_UNICODE); // Unchecked item unicode
        spannableStringBuilder.append("   ");

      }
      spannableStringBuilder.append(spannableString);
      // Newlines go only between items, so the last line has no trailing newline.
      if (checklistItems.indexOf(checklistItem) < checklistItems.size() - 1)
        spannableStringBuilder.append("\n");
    }
    return spannableStringBuilder;
  }

}
