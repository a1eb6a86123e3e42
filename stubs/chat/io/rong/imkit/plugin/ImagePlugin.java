// Stand-in for the chat SDK (not served): the input bar's image plugin.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.image.PictureSelectorActivity;

public class ImagePlugin {
    public void onClick(Fragment fragment, RongExtension extension) {
        extension.startActivityForPluginResult(new Intent(fragment.getActivity(), PictureSelectorActivity.class), 23, this);
    }

    public String getTitle(Context c) { return "Image"; }
}
