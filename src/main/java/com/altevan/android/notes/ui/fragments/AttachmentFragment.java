package com.altevan.android.notes.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altevan.android.notes.R;
import com.altevan.android.notes.events.TapTooltipHideEvent;
import com.altevan.android.notes.models.AttachmentItem;

import org.greenrobot.eventbus.EventBus;

/**
 * One page of AttachmentViewerActivity. Images and sketches are shown; video and audio are played
 * by a system player from the Play button. A tap anywhere else on the page posts
 * TapTooltipHideEvent, which toggles the viewer's full screen.
 */
public class AttachmentFragment extends Fragment {

    private static final String ARG_ATTACHMENT_ITEM = "arg_attachment_item";

    @BindView(R.id.ivAttachment)
    ImageView ivAttachment;

    @BindView(R.id.btnPlay)
    Button btnPlay;

    private AttachmentItem attachmentItem;

    public static AttachmentFragment newInstance(AttachmentItem attachmentItem) {
        AttachmentFragment fragment = new AttachmentFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ATTACHMENT_ITEM, attachmentItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachmentItem = getArguments().getParcelable(ARG_ATTACHMENT_ITEM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attachment, container, false);
        ButterKnife.bind(this, view);

        switch (attachmentItem.getType()) {
            case IMAGE:
            case SKETCH:
                ivAttachment.setImageURI(Uri.parse(attachmentItem.getFileUri()));
                btnPlay.setVisibility(View.GONE);
                break;
            case VIDEO:
            case AUDIO:
                ivAttachment.setVisibility(View.GONE);
                break;
        }
        return view;
    }

    @OnClick(R.id.flAttachment)
    void onPageClick() {
        EventBus.getDefault().post(new TapTooltipHideEvent());
    }

    // The player gets read access to this one content Uri only. Nothing starts when no app can
    // play the type.
    @OnClick(R.id.btnPlay)
    void onPlayClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(attachmentItem.getFileUri()),
                attachmentItem.getType() == AttachmentItem.Type.VIDEO ? "video/*" : "audio/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
