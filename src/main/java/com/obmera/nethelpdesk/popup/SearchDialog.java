/*
 * Builds a dialog with a search box over a list, filtering fullList as the user types. The picked
 * row is reported by its index in the full array, not by its position in the filtered list. filter
 * rebuilds the shown index list and the adapter together, so each list position maps through shown
 * to fullList. A click dismisses the dialog before handing the result to a listener looked up at
 * click time.
 */
package com.obmera.nethelpdesk.popup;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obmera.nethelpdesk.activities.NavDrawer;
import com.obmera.nethelpdesk.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searchable pick list over fullList (sites by area description, or asset types), shown with
 * show(getFragmentManager(), "Search") by AssetsList, AssetsPreListFragment and
 * AssetsDetailFragment. A pick calls onFinishEditDialog(index into fullList, type, text) on the
 * target fragment, act, the host's shown fragment (tag NavDrawer.CONTENT_TAG) or the activity,
 * the first of these that implements EditNameDialogListener. type is passed back unchanged.
 */
public class SearchDialog extends DialogFragment {

    public interface EditNameDialogListener {
        void onFinishEditDialog(int index, int type, String text);
    }

    /**
     * Set by the caller before show.
     */
    public String[] fullList;
    public int type;
    public Activity act;

    /** Indexes into fullList of the rows shown. */
    private List<Integer> shown = new ArrayList<Integer>();
    private ListView lvList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaced by an empty array so filter and the click handler can index it without null
        // checks.
        if (fullList == null)
            fullList = new String[0];
        getDialog().setTitle("Search");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText edtSearch = new EditText(getActivity());
        edtSearch.setHint("Search");
        lvList = new ListView(getActivity());
        root.addView(edtSearch);
        root.addView(lvList);

        // Fills the list before any typing; an empty search matches every row, so all rows show at
        // first.
        filter("");
        edtSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts rows of the filtered list; with fullList "A", "B", "AB" and the
                // search "b", shown is 1, 2, so position 1 gives index 2.
                int index = shown.get(position);
                // Looked up before dismiss, because the lookup uses getFragmentManager and
                // getActivity of this still-attached fragment.
                EditNameDialogListener listener = findListener();
                dismiss();
                if (listener != null)
                    listener.onFinishEditDialog(index, type, fullList[index]);
            }
        });
        return root;
    }

    private void filter(String text) {
        shown.clear();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < fullList.length; i++) {
            // A null entry shows as an empty row, which only an empty search matches; the callback
            // then still receives fullList[index], which is null.
            String row = fullList[i] != null ? fullList[i] : "";
            if (Utils.matches(row, text)) {
                shown.add(i);
                rows.add(row);
            }
        }
        lvList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Returns null when none of the candidates implements the interface; the click then only
     * dismisses the dialog.
     */
    private EditNameDialogListener findListener() {
        if (getTargetFragment() instanceof EditNameDialogListener)
            return (EditNameDialogListener) getTargetFragment();
        if (act instanceof EditNameDialogListener)
            return (EditNameDialogListener) act;
        Fragment shownFragment = getFragmentManager().findFragmentByTag(NavDrawer.CONTENT_TAG);
        if (shownFragment instanceof EditNameDialogListener)
            return (EditNameDialogListener) shownFragment;
        if (getActivity() instanceof EditNameDialogListener)
            return (EditNameDialogListener) getActivity();
        return null;
    }
}
