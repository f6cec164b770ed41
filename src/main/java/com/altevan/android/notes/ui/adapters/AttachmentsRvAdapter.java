/*
 * Keeps its own list of AttachmentItem, replaced by setAttachmentItems and grown by
 * addAttachmentItem, and binds one row per item through AttachmentVH. Each row sets its label from
 * the item's type and loads the image from the Uri only for images and sketches. A click sends the
 * whole current list and the row's position to AttachmentViewerActivity, started through the
 * fragment.
 */
package com.altevan.android.notes.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altevan.android.notes.R;
import com.altevan.android.notes.models.AttachmentItem;
import com.altevan.android.notes.ui.activities.AttachmentViewerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a text note's attachments, one row each with its kind; image and sketch rows also show the
 * picture. A tap opens the viewer on the tapped attachment.
 */
public class AttachmentsRvAdapter extends RecyclerView.Adapter<AttachmentsRvAdapter.AttachmentVH> {
  /**
   * The context builds the viewer intent and the inflater; the fragment is the one that starts the
   * viewer activity.
   */
  private Context context;
  private Fragment fragment;
  private LayoutInflater layoutInflater;
  private ArrayList<AttachmentItem> attachmentItems = new ArrayList<>();

  public AttachmentsRvAdapter(Context context, Fragment fragment) {
    this.context = context;
    this.fragment = fragment;
    layoutInflater = LayoutInflater.from(context);
  }

  // Keeps a copy, so the caller's list is left as it was.
  public void setAttachmentItems(List<AttachmentItem> attachmentItems) {
    this.attachmentItems = new ArrayList<>(attachmentItems);
    notifyDataSetChanged();
  }

  /**
   * Returns the adapter's own list, not a copy; a caller that changes it must also notify the
   * adapter.
   */
  public List<AttachmentItem> getAttachmentItems() {
    return attachmentItems;
  }

  public void addAttachmentItem(AttachmentItem attachmentItem) {
    attachmentItems.add(attachmentItem);
    // The new item is last, so its index is size - 1; e.g. with two items already there it is
    // inserted at position 2.
    notifyItemInserted(attachmentItems.size() - 1);
  }

  @Override
  public AttachmentVH onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView adds the row to the parent itself.
    return new AttachmentVH(layoutInflater.inflate(R.layout.rv_item_attachment, parent, false));
  }

  @Override
  public void onBindViewHolder(AttachmentVH holder, int position) {
    holder.bind(attachmentItems.get(position));
  }

  @Override
  public int getItemCount() {
    return attachmentItems.size();
  }

  class AttachmentVH extends RecyclerView.ViewHolder {
    @BindView(R.id.ivAttachment)
    ImageView ivAttachment;
    @BindView(R.id.tvAttachmentType)
    TextView tvAttachmentType;

    AttachmentVH(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(context, AttachmentViewerActivity.class);
          // The list is read when the row is clicked, so items added after this row was bound are
          // included.
          intent.putParcelableArrayListExtra(AttachmentViewerActivity.ARG_ATTACHMENT_ITEMS, attachmentItems);
          // getAdapterPosition gives the row's current index in the list passed just above, even
          // after items were inserted.
          intent.putExtra(AttachmentViewerActivity.ARG_CLICKED_POS, getAdapterPosition());
          fragment.startActivity(intent);
        }
      });
    }

    void bind(AttachmentItem attachmentItem) {
      switch (attachmentItem.getType()) {
        case IMAGE:
          tvAttachmentType.setText(R.string.attachment_image);
          break;
        case SKETCH:
          tvAttachmentType.setText(R.string.attachment_sketch);
          break;
        case VIDEO:
          tvAttachmentType.setText(R.string.attachment_video);
          break;
        case AUDIO:
          tvAttachmentType.setText(R.string.attachment_audio);
          break;
      }
      boolean isPicture = attachmentItem.getType() == AttachmentItem.Type.IMAGE
          || attachmentItem.getType() == AttachmentItem.Type.SKETCH;
      ivAttachment.setVisibility(isPicture ? View.VISIBLE : View.GONE);
      // Non-picture rows get a null image, so a recycled holder does not keep the picture of an
      // earlier row.
      ivAttachment.setImageURI(isPicture ? Uri.parse(attachmentItem.getFileUri()) : null);
    }
  }
}
