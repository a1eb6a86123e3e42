// Stand-in for the chat SDK (not served): the chat input bar with its plugin board.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

public class RongExtension extends LinearLayout {
    private LinearLayout board;
    private Fragment fragment;
    private Conversation.ConversationType type;
    private String targetId;

    public RongExtension(Context context) { this(context, null); }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        board = new LinearLayout(context);
        board.setVisibility(GONE);
        addView(board);
    }

    public void setConversation(Conversation.ConversationType type, String targetId) {
        this.type = type;
        this.targetId = targetId;
    }

    public void setFragment(Fragment f) { fragment = f; }

    public void addPlugin(final ImagePlugin plugin) {
        Button b = new Button(getContext());
        b.setText(plugin.getTitle(getContext()));
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { plugin.onClick(fragment, RongExtension.this); }
        });
        board.addView(b);
    }

    public ViewGroup getPluginBoard() { return board; }
    public void expandExtension() { board.setVisibility(VISIBLE); }
    public void collapseExtension() { board.setVisibility(GONE); }
    public boolean isExtensionExpanded() { return board.getVisibility() == VISIBLE; }
    public String getTargetId() { return targetId; }
    public Conversation.ConversationType getConversationType() { return type; }

    /**
     * The plugin argument is ignored and requestCode reaches the fragment unchanged, so the image
     * plugin's result comes back as 23; the SDK rejects codes above 255 and packs the plugin's
     * board position into the upper bits.
     */
    public void startActivityForPluginResult(Intent intent, int requestCode, ImagePlugin plugin) {
        fragment.startActivityForResult(intent, requestCode);
    }
}
