/*
 * Shows a list of five social networks and opens a hashtag search on the one the user picks, using
 * the "hashtag" fragment argument. initViews fills the list through SocialAdapter, or closes the
 * dialog when no hashtag was given. A tap calls list(item), which maps the network name to an
 * index and then the index to a search URI. The URI is opened with an ACTION_VIEW intent.
 */
package ru.quarorel.dpsorder.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.R;

@EFragment(R.layout.dialog_social_hashtag)
public class DialogSocialHashtag extends BaseDPSOrderDialog {

    @FragmentArg
    String hashtag;

    @ViewById
    ListView list;

    @AfterViews
    void initViews() {
        // Without a hashtag no URI can be built, so the dialog closes before the list is filled.
        if (hashtag == null) {
            dismiss();
            return;
        }

        ArrayList<String> s = new ArrayList<>();
        s.add("facebook");
        s.add("instagram");
        s.add("vkontakte");
        s.add("twitter");
        s.add("youtube");
        // With no host activity, the list is left without an adapter.
        if (getActivity() == null) return;
        SocialAdapter adapter = new SocialAdapter(getActivity());
        list.setAdapter(adapter);
        adapter.addAll(s);
    }

    @ItemClick
    void list(String item) {
        // Removes every '#', so "#food" becomes "food". Some URIs below add it back as "%23", the
        // encoded form of '#'.
        String tag = hashtag.replace("#","");
        // The name is first mapped to an index, and the index picks the URI. Any name not in the
        // list keeps -1, which leaves the URI null.
        int k = -1;
        switch (item) {
            case "facebook":
                k = 0;
                break;
            case "instagram":
                k = 1;
                break;
            case "vkontakte":
                k = 2;
                break;
            case "twitter":
                k = 3;
                break;
            case "youtube":
                k = 4;
                break;
        }
        Uri uri = null;
        switch (k) {
            case 0:
                uri = Uri.parse("http://facebook.com/hashtag/" + tag);
                break;
            case 1:
                uri = Uri.parse("http://www.instagram.com/explore/tags/"+tag);
                break;
            case 2:
                uri = Uri.parse("http://vk.com/feed?section=search&q=%23" + tag);
                break;
            case 3:
                uri = Uri.parse("http://twitter.com/hashtag/" + tag);
                break;
            case 4:
                uri = Uri.parse("https://www.youtube.com/results?search_query=%23"+tag);
                break;
        }

        // After a successful launch the dialog stays open. It closes only when no URI was built or
        // no activity is attached.
        if (uri != null && getActivity() != null) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            dismiss();
        }
    }

    /**
     * Shows each network name in a dialog_social_item row. The row's TextView is kept in its tag,
     * so a recycled row skips the findViewById call.
     */
    private class SocialAdapter extends ArrayAdapter<String> {

        final LayoutInflater mInflater;

        SocialAdapter(@NonNull Context context) {
            super(context, 0);
            mInflater = LayoutInflater.from(getContext());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dialog_social_item, null, true);
                textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            String s = getItem(position);
            // A null item leaves a recycled row showing its previous text.
            if (s != null) {
                textView.setText(s);
            }
            return convertView;
        }
    }
}
