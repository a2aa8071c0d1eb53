/*
 * Inflates a layout that holds a ListView and an EaseSidebar, and links the two so the sidebar can
 * scroll the list. refresh copies into shownList, in their existing order, the caller's contacts
 * that pass the current filter; the adapter rebuilds its letter sections from shownList on each
 * notifyDataSetChanged. Sections come from runs of equal initial letters, so they match the
 * sidebar only when the caller has sorted the contacts by letter. Nothing is shown before init;
 * calling filter before init only stores the text.
 */
package com.velvatra.commonlib.applib.easelib.easeui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velvatra.commonlib.applib.easelib.easeui.domain.EaseUser;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact list grouped by initial letter, with the letter index at its right. init gives it
 * the (sorted) contacts; refresh shows changes to that list; filter keeps the contacts whose
 * nick or user name contains the text. setRes chooses the row layout (ids header, avatar, name)
 * before init.
 */
public class EaseContactList extends RelativeLayout {

    private final ListView listView;
    private final EaseSidebar sidebar;
    private int rowRes = R.layout.ease_row_contact;
    /**
     * The caller's list itself, not a copy, so changes made to it appear on the next refresh.
     */
    private List<EaseUser> contactList;
    private final List<EaseUser> shownList = new ArrayList<EaseUser>();
    /**
     * An empty filter means no filtering.
     */
    private CharSequence filterText = "";
    private ContactAdapter adapter;

    public EaseContactList(Context context) {
        this(context, null);
    }

    public EaseContactList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_contact_list, this);
        listView = (ListView) findViewById(R.id.ease_contact_listview);
        sidebar = (EaseSidebar) findViewById(R.id.ease_contact_sidebar);
        // The sidebar reaches the adapter through this list view when it scrolls to a letter.
        sidebar.setListView(listView);
    }

    /**
     * Only rows inflated after this call use the new layout; recycled rows keep the layout they
     * were made with, so call this before init.
     */
    public void setRes(int layoutRes) {
        rowRes = layoutRes;
    }

    public void init(List<EaseUser> contactList) {
        this.contactList = contactList;
        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
        refresh();
    }

    /**
     * Shows the contact list as it is now, still filtered by the last filter text.
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        shownList.clear();
        if (contactList != null) {
            // The text is trimmed and matched as a case-sensitive substring: "an" keeps the nick
            // "Jiang" but not "ANNA".
            String text = filterText == null ? "" : filterText.toString().trim();
            for (EaseUser user : contactList) {
                // A null nick or user name never matches.
                if (text.length() == 0 || contains(user.getNick(), text) || contains(user.getUsername(), text)) {
                    shownList.add(user);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static boolean contains(String value, String text) {
        return value != null && value.contains(text);
    }

    /**
     * A null str clears the filter, because refresh treats null as empty text.
     */
    public void filter(CharSequence str) {
        filterText = str;
        refresh();
    }

    public ListView getListView() {
        return listView;
    }

    public void setShowSiderBar(boolean show) {
        sidebar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private class ContactAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Parallel lists: the letter of each run of equal letters in shownList, and the row where
         * that run starts.
         */
        private final List<String> sections = new ArrayList<String>();
        private final List<Integer> sectionStarts = new ArrayList<Integer>();

        @Override
        public void notifyDataSetChanged() {
            sections.clear();
            sectionStarts.clear();
            // Letters A, A, B, #, B give sections A, B, #, B starting at rows 0, 2, 3, 4; an
            // unsorted list repeats a letter.
            for (int i = 0; i < shownList.size(); i++) {
                String letter = letterOf(shownList.get(i));
                if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                    sections.add(letter);
                    sectionStarts.add(i);
                }
            }
            // The sections are rebuilt before super is called, so the list reads the new sections
            // when it redraws.
            super.notifyDataSetChanged();
        }

        private String letterOf(EaseUser user) {
            // A contact with no letter is grouped under "#", which is the last entry of the
            // sidebar.
            return TextUtils.isEmpty(user.getInitialLetter()) ? "#" : user.getInitialLetter();
        }

        @Override
        public int getCount() {
            return shownList.size();
        }

        @Override
        public EaseUser getItem(int position) {
            return shownList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(rowRes, parent, false);
            }
            EaseUser user = shownList.get(position);
            TextView header = (TextView) convertView.findViewById(R.id.header);
            ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            if (header != null) {
                String letter = letterOf(user);
                // A header shows only on the first row of a run, by the same rule that starts a
                // new section.
                boolean first = position == 0 || !letter.equals(letterOf(shownList.get(position - 1)));
                header.setVisibility(first ? View.VISIBLE : View.GONE);
                header.setText(letter);
            }
            if (name != null) {
                name.setText(TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick());
            }
            if (avatar != null) {
                // An empty avatar url shows the default avatar.
                EaseUserUtils.setUserWebAvatar(getContext(), user.getAvatar(), avatar);
            }
            return convertView;
        }

        @Override
        public Object[] getSections() {
            // The sections are strings so that the sidebar's String.valueOf comparison matches
            // them.
            return sections.toArray(new String[sections.size()]);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // An index out of range scrolls to row 0.
            if (sectionIndex < 0 || sectionIndex >= sectionStarts.size()) {
                return 0;
            }
            return sectionStarts.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            // Keeps the last section whose start is at or before position: with starts 0, 2, 3,
            // row 2 gives section 1; with no sections it gives 0.
            int section = 0;
            for (int i = 0; i < sectionStarts.size(); i++) {
                if (sectionStarts.get(i) <= position) {
                    section = i;
                }
            }
            return section;
        }
    }
}
