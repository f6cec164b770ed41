/*
 * Feeds a RecyclerView of notes that has a blank padding row at each end, and supports search
 * filtering. notesList holds every note. Rows read from visibleNotesList, which is either the same
 * list or the filtered list set by publishResults. Header and footer rows are plain new Note
 * objects, and only the rows between them get a NotesListVH. That holder renders the title,
 * content, card colour, status icons and search highlights, and reports clicks and long clicks to
 * the listener as adapter positions.
 */
package com.altevan.android.notes.ui.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altevan.android.notes.R;
import com.altevan.android.notes.models.ChecklistItem;
import com.altevan.android.notes.models.Note;
import com.altevan.android.notes.ui.listeners.RVAdapterClickListener;
import com.altevan.android.notes.utils.CharHelper;
import com.altevan.android.notes.utils.Toaster;
import com.altevan.android.notes.utils.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotesListRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final static int TYPE_ITEM = 1;
    private final static int TYPE_FOOTER = 2;
    private final static int TYPE_HEADER = 3;

    private final static String TAG = "NotesListRvAdapter";

    private NotesListFilter notesListFilter;

    private LayoutInflater inflater;
    /**
     * Rows are read from this list. It is either notesList itself or the last filtered list, with
     * a header and footer added when the search text was non-empty.
     */
    private List<Note> visibleNotesList;
    /**
     * All notes plus a header and a footer entry once it has any notes; every search starts from
     * this list.
     */
    private List<Note> notesList;
    RVAdapterClickListener listClickListener;

    public NotesListRvAdapter(LayoutInflater inflater, RVAdapterClickListener listClickListener) {
        this.inflater = inflater;
        this.listClickListener = listClickListener;
        this.notesList = new ArrayList<>();
        this.visibleNotesList = new ArrayList<>();
    }

    /**
     * Uses the caller's list itself for both fields, so the header and footer are inserted into
     * it. An empty list gets no placeholders. With notes [a, b], the list becomes [header, a, b,
     * footer], which is four rows.
     */
    public void setNotesList(List<Note> notesList) {
        this.notesList = notesList;
        if (notesList.size() > 0) {
            this.notesList.add(0, new Note()); // Header.
            this.notesList.add(new Note()); // Footer.
        }
        this.visibleNotesList = notesList;
        notifyDataSetChanged();
    }

    public Note getNote(int position) {
        return visibleNotesList.get(position);
    }

    /**
     * Keeps a footer as the last row: the old footer is removed, the note appended, then a new
     * footer appended. On an empty list a header is added first instead, so the first note gives
     * [header, note, footer].
     */
    public void addNote(Note note) {
        if (notesList.size() > 0) {
            // When the two fields share one list, each change below is made to it once.
            notesList.remove(notesList.size() - 1);
            if (visibleNotesList != notesList) visibleNotesList.remove(getItemCount() - 1);
            // After the removal, getItemCount equals the removed footer's old position: rows [h,
            // a, f] shrink to 2, and position 2 is reported.
            notifyItemRemoved(getItemCount());
        } else {
            // Add header item.
            notesList.add(new Note());
            notifyItemInserted(0);
        }

        // Add new note.
        notesList.add( note);
        if (visibleNotesList != notesList) visibleNotesList.add(note);
        // getItemCount() - 1 is the index of the row just appended to the visible list.
        notifyItemInserted(getItemCount() - 1);

        // Add footer item.
        notesList.add(new Note());
        if (visibleNotesList != notesList) visibleNotesList.add(new Note());
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * position is a row of visibleNotesList. The same note object is then removed from notesList
     * too, which finds nothing more to remove when both fields share one list.
     */
    public void deleteNote(int position) {
        notesList.remove(visibleNotesList.remove(position));
        notifyItemRemoved(position);
    }

    /**
     * Searches notesList and passes its index to the click listener, after showing the full list
     * again so that the index is also the visible row. Header and footer rows have no id, so the
     * null check skips them.
     */
    public void openNote(long noteId) {
        Log.d(TAG, "openNote() called with: noteId = [" + noteId + "]");
        for (int i = 0; i < notesList.size(); i++) {
            if (notesList.get(i).getId() != null) {
                // getId() is a reference compared with null above, so here it is unboxed and
                // compared as a number.
                if (notesList.get(i).getId() == noteId) {
                    Log.d(TAG, "openNote: i:" + i + ", note: " + notesList.get(i));
                    visibleNotesList = notesList;
                    notifyDataSetChanged();
                    listClickListener.onItemClick(i);
                    return;
                }
            }
        }


        // Reached only when no note in notesList has the id, and the visible list is left
        // unchanged.
        Toaster.toast(inflater.getContext(), "Note does not exist.");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The holder stays null for any code other than the three above; getItemViewType returns
        // only those.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_ITEM:
                holder = new NotesListVH(inflater.inflate(R.layout.rv_item_notes_list, viewGroup, false));
                break;
            case TYPE_FOOTER:
                holder = new NotesListFooterVH(inflater.inflate(R.layout.rv_item_footer_padding_cell, viewGroup, false));
                break;
            case TYPE_HEADER:
                // The header reuses the footer holder class, which binds nothing; only the
                // inflated layout differs.
                holder = new NotesListFooterVH(inflater.inflate(R.layout.rv_item_header_padding_cell, viewGroup, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders are skipped, so their placeholder Note objects are never
        // bound.
        if (holder instanceof NotesListVH) {
            NotesListVH notesListVH = (NotesListVH) holder;
            notesListVH.bind(visibleNotesList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return visibleNotesList != null ? visibleNotesList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        // The footer test runs first, so a one-row list reports its only row as footer. With 4
        // rows, position 3 is the footer, 0 the header, and 1 and 2 are items.
        if (position == getItemCount() - 1) {
            viewType = TYPE_FOOTER;
        } else if (position == 0) {
            viewType = TYPE_HEADER;
        } else {
            viewType = TYPE_ITEM;
        }


        return viewType;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every call returns the same filter.
        if (notesListFilter == null) {
            notesListFilter = new NotesListFilter();
        }

        return notesListFilter;
    }

    private class NotesListFilter extends Filter {

        /**
         * Matching ignores case. A note is kept if its title contains the constraint, or else its
         * TEXT content or CHECKLIST item text does. Each kept note stores the lower-cased term so
         * that bind can highlight it. Filter runs this method on a worker thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Note> filteredNotes = new ArrayList<>();

            if (constraint != null && constraint.length() != 0) {
                for (Note note: notesList) {
                    // Notes with a null type are skipped; publishResults adds a fresh header and
                    // footer around the result.
                    if (note.getType() != null) {
                        if (note.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            note.setSearchTerm(constraint.toString().toLowerCase());
                            filteredNotes.add(note);
                            // continue stops a note that matched on title from being added again
                            // by the content check below.
                            continue;
                        }
                        // Types other than TEXT and CHECKLIST are kept only on a title match.
                        switch (note.getType()) {
                            case TEXT:
                                if (note.getContent().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                    note.setSearchTerm(constraint.toString().toLowerCase());
                                    filteredNotes.add(note);
                                }
                                break;

                            case CHECKLIST:
                                if (note.getChecklistItems().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                    note.setSearchTerm(constraint.toString().toLowerCase());
                                    filteredNotes.add(note);
                                }
                                break;
                        }
                    }
                }

                results.values = filteredNotes;
                results.count = filteredNotes.size();
            } else {
                // A null or empty constraint returns notesList itself, header and footer included,
                // so publishResults makes both fields share one list again.
                filteredNotes = notesList;

                // Reset the search term of all notes to clear previous highlights.
                if (constraint != null && constraint.length() == 0) {
                    for (int i = 0; i < filteredNotes.size(); i++) {
                        Note filteredNote = filteredNotes.get(i);
                        if (filteredNote.getType() != null) {
                            // An empty term makes highlightText find it at index 0 with length 0,
                            // which marks no characters.
                            filteredNotes.get(i).setSearchTerm(constraint.toString());
                        }
                    }
                }

                results.values = filteredNotes;
                results.count = notesList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast means notesList must be an ArrayList when the constraint is empty, since it
            // is then passed through unchanged. Filter calls this on the UI thread.
            visibleNotesList = (ArrayList<Note>) results.values;
            // Placeholders are added only to a filtered list, because an unfiltered result already
            // has them. If "milk" matches notes a and c, the rows become [header, a, c, footer],
            // and no match gives [header, footer].
            if (constraint != null && constraint.length() > 0) {
                visibleNotesList.add(0, new Note()); // Header.
                visibleNotesList.add(new Note()); // Footer.
            }
            notifyDataSetChanged();
        }
    }

    /**
     * One note row; the annotated fields are filled from the item layout by ButterKnife.bind.
     */
    class NotesListVH extends RecyclerView.ViewHolder {
        @BindView(R.id.ivReminder)
        ImageView ivReminder;
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvContent)
        TextView tvContent;
        @BindView(R.id.tvTimeStamp)
        TextView tvTimeStamp;
        @BindView(R.id.cvNoteListItem)
        CardView cvNoteListItem;
        @BindView(R.id.ivLock)
        ImageView ivLock;
        @BindView(R.id.ivAttachments)
        ImageView ivAttachments;

        public NotesListVH(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current index in visibleNotesList, which
                    // the listener can pass to getNote.
                    listClickListener.onItemClick(getAdapterPosition());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listClickListener.onLongItemClick(getAdapterPosition());

                    // Returning true consumes the long press, so no click is also delivered.
                    return true;
                }
            });
        }

        public void bind(Note note) {
            // Chooses dark grey text and grey icons on a light card colour, and white text and
            // white icons otherwise.
            boolean isLightBG = UIHelper.isLightBG(note.getColor());

            // Assign text data.
            tvTitle.setText(note.getTitle());
            tvTimeStamp.setText(String.format("Updated at %s", note.getTimestampFromDate()));

            // Update appearance.
            cvNoteListItem.setCardBackgroundColor(note.getColor() == 0 ?
                    ColorStateList.valueOf(Color.WHITE) :
                    ColorStateList.valueOf(note.getColor()));

            ivLock.setVisibility(note.isLocked() ? View.VISIBLE : View.GONE);

            ivAttachments.setVisibility(
                    (note.getAttachmentItemsList() != null && note.getAttachmentItemsList().size() > 0) ?
                            View.VISIBLE : View.GONE
            );
            ivReminder.setVisibility(note.getReminder() == null ? View.GONE : View.VISIBLE);

            // Highlight text.
            if (!note.getTitle().isEmpty()) {
                if (note.getSearchTerm() != null) {
                    // This runs after setText, so it reads the title just set; the stored term is
                    // already lower case.
                    highlightText(tvTitle, note.getSearchTerm(), UIHelper.isLightBG(note.getColor()));
                }
            }

            // Assign specific data assignments based on note type.
            switch (note.getType()) {
                case TEXT:
                    // Locked notes show their content run through CharHelper.convertToStars rather
                    // than the text itself.
                    tvContent.setText(note.isLocked() ? CharHelper.convertToStars(note.getContent()) : note.getContent());
                    break;

                case CHECKLIST:
                    setChecklistContent(note.getChecklistItemsList(), note.isLocked());
                    break;
            }

            // This reads tvContent after the switch, so it covers either type. highlightText
            // rebuilds from the plain string, so a checklist's strike-through and grey spans are
            // replaced by the one highlight span.
            if (!tvContent.getText().toString().isEmpty()) {
                // Highlight text.
                if (note.getSearchTerm() != null) {
                    highlightText(tvContent, note.getSearchTerm(), UIHelper.isLightBG(note.getColor()));
                }
            }

            // The same colour is applied to all three text views so they stay readable on the card
            // colour.
            int textColour = isLightBG ? ContextCompat.getColor(itemView.getContext(), R.color.commercialGrey) : Color.WHITE;
            tvTitle.setTextColor(textColour);
            tvContent.setTextColor(textColour);
            tvTimeStamp.setTextColor(textColour);

            ivAttachments.setImageResource(isLightBG ? R.drawable.ic_attach_file_grey_12dp : R.drawable.ic_attach_file_white_12dp);

            ivReminder.setImageResource(isLightBG ? R.drawable.ic_access_alarm_grey_12dp : R.drawable.ic_access_alarm_white_12dp);

            ivLock.setImageResource(isLightBG ? R.drawable.ic_lock_grey_12dp : R.drawable.ic_lock_white_12dp);
        }

        private void updateReminderText(Note note) {
            if (note.getReminder() != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(note.getReminder().getRemindAtMillis());

                ivReminder.setVisibility(View.VISIBLE);
            } else {
                ivReminder.setVisibility(View.GONE);
            }
        }

        /**
         * Marks only the first match, and the term must already be lower case since only the text
         * is lowered. With text "Buy Milk" and term "milk", startPos is 4 and endPos 8, which
         * marks "Milk". A light card gets a yellow background and a dark card a black one.
         */
        private void highlightText(TextView textView, String searchTerm, boolean isLightBG) {
            Log.d(TAG, "highlightText() called with: textView = [" + textView.getText().toString() + "], searchTerm = [" + searchTerm + "]");
            final String initialLabelText = textView.getText().toString();
            int startPos = initialLabelText.toLowerCase().indexOf(searchTerm);
            int endPos = startPos + searchTerm.length();

            if (startPos != -1) {
                final Spannable searchTermSpan = new SpannableString(initialLabelText);
                searchTermSpan.setSpan(new BackgroundColorSpan(isLightBG ? Color.YELLOW : Color.BLACK), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(searchTermSpan);
            } else {
                // With no match the plain string is set, which drops any highlight left from an
                // earlier bind of this reused view.
                textView.setText(initialLabelText);
            }
        }

        /**
         * Builds one line per item. Checked items get a grey check mark, one space and grey
         * struck-through text; unchecked items get a box symbol and three spaces. Locked items
         * show converted text. The view is cleared first, since appends would otherwise add to the
         * previous note's text.
         */
        private void setChecklistContent(List<ChecklistItem> checklistItems, boolean isLocked) {
            tvContent.setText("");

            for (ChecklistItem checklistItem : checklistItems) {
                String item = isLocked ? CharHelper.convertToStars(checklistItem.getItem()) : checklistItem.getItem();

                Spannable span = new SpannableString(item);

                if (checklistItem.isChecked()) {
                    span.setSpan(new StrikethroughSpan(), 0, item.length(), 0);
                    span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.darkGrey)), 0, item.length(), 0);

                    Spannable checkMarkSpan = new SpannableString("\u2713");
                    checkMarkSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.darkGrey)), 0, 1, 0);
                    tvContent.append(checkMarkSpan);
                    tvContent.append(" ");
                } else {
                    tvContent.append("\u25A1");
                    tvContent.append("   ");
                }

                tvContent.append(span);

                // Add newline unless checklist item is last.
                if (checklistItems.indexOf(checklistItem) < checklistItems.size() - 1) {
                    tvContent.append("\n");
                }
            }
        }
    }

    /**
     * Holder for the header and footer padding rows; it holds no fields and binds no data.
     */
    private class NotesListFooterVH extends RecyclerView.ViewHolder {
        NotesListFooterVH(View itemView) {
            super(itemView);
        }
    }
}
