/*
 * Lists every knowledge-base article that KBService returns and narrows the list as the user types
 * in the search box. kbList holds the full set, loaded once when the view is created. searchList
 * is the filtered copy the adapter displays, so filtering rewrites searchList in place and then
 * notifies the adapter. Tapping a row opens KBArticle with the KB at that row's position in
 * searchList. updateDownloads can be called from any thread to show or hide a download status bar.
 */
package com.obmera.nethelpdesk.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmera.nethelpdesk.R;
import com.obmera.nethelpdesk.adapters.AdapterForKB;
import com.obmera.nethelpdesk.model.KB;
import com.obmera.nethelpdesk.services.KBService;

import java.util.ArrayList;
import java.util.List;

public class KBListFragment  extends Fragment implements View.OnClickListener,
        android.widget.AdapterView.OnItemClickListener {

    private EditText edtSearch;
    private ListView lstKB;
    /**
     * The full, unfiltered set, replaced by setAdaptor.
     */
    private List<KB> kbList = new ArrayList<KB>();
    /**
     * This same instance is handed to the adapter, so it must be cleared and refilled rather than
     * reassigned, or the list would stop showing changes.
     */
    private List<KB> searchList = new ArrayList<KB>();
    private KBService kbService = new KBService();
    private Button btnAdd, btnBack;
    private RelativeLayout dlLayout;
    private TextView txtDownload;

    View inflatedView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflatedView = inflater.inflate(R.layout.kb_list, container, false);

        NavDrawer navDrawer = (NavDrawer) getActivity();

        dlLayout = (RelativeLayout) inflatedView.findViewById(R.id.kbDL);
        txtDownload = (TextView) inflatedView.findViewById(R.id.txtDownload);

        lstKB = (ListView) inflatedView.findViewById(R.id.listOnKBList);

        edtSearch = (EditText) inflatedView.findViewById(R.id.edtSearchOnKBList);

        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // The text is lowercased here and again inside the search, so matching ignores
                // case.
                searchMethodFronList(s.toString().toLowerCase());
            }
        });

        lstKB.setOnItemClickListener(this);

        setAdaptor();

        return inflatedView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.download_item, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, and the download menu would
        // not appear.
        setHasOptionsMenu(true);
    }

    /**
     * Empty text restores all of kbList. Other text keeps each article whose resolution,
     * description or abstract contains it, so "vpn" matches an abstract "VPN setup". A null
     * resolution or abstract throws inside the try, and that article is skipped. If kbList is
     * empty, searchList is left as it was.
     */
    private void searchMethodFronList(String text) {

        if (text.equals("")) {
            System.out.println("Epmpty String======================");
            dataTransfer();
        } else if (kbList.size() > 0) {
            searchList.clear();
            for (int a = 0; a < kbList.size(); a++) {

                try {
                    if ((kbList.get(a).getkbresolution().toLowerCase()
                            .contains(text.toLowerCase())
                            || ("" + kbList.get(a).getkbdescription()).toLowerCase()
                            .contains(text.toLowerCase())
                            || ("" + kbList.get(a).getkbabstract().toLowerCase())
                            .contains(text.toLowerCase()))) {
                        searchList.add(kbList.get(a));
                    }
                } catch(Exception ex) {
                    System.out.println("Exception ="+ex);
                }
            }
        }
        notifyDataSetChangedUserList(lstKB);
        int k = searchList.size();
        System.out.println("Text Change Lisner  text==" + text);

    }

    /**
     * Clears searchList and copies every element of kbList into it in order.
     */
    public void dataTransfer() {
        searchList.clear();
        for(int i=0; i<kbList.size(); i++) {
            searchList.add(kbList.get(i));
        }
    }

    /**
     * A current value of 0 shows "Download started", a positive value shows progress (current 3
     * and total 10 gives "Downloaded 3/10"), and a negative value hides the bar.
     */
    public void updateDownloads(final Integer current, final Integer total) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                if(current==0) {
                    txtDownload.setText("Download started");
                    dlLayout.setVisibility(View.VISIBLE);
                } else if(current > -1) {
                    txtDownload.setText("Downloaded " + String.valueOf(current) + "/"
                            + String.valueOf(total));
                    dlLayout.setVisibility(View.VISIBLE);
                } else {
                    dlLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only btnAdd starts an action, opening AddNewExpense with request code 1.
        if(v!=btnBack && v==btnAdd) {
            Intent intent = new Intent(getActivity(), AddNewExpense.class);
            startActivityForResult(intent, 1);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(getActivity(), KBArticle.class);
        // The position indexes searchList, which lines up with the rows because the adapter was
        // built on that list.
        intent.putExtra("kb", searchList.get(position));
        startActivity(intent);
    }

    private void setAdaptor() {

        // getAllKB is called during onCreateView, on the thread that creates the view.
        kbList = kbService.getAllKB();

        dataTransfer();

        AdapterForKB kbAdapter = new AdapterForKB(getActivity(), R.layout.kb_list_item, searchList);
        lstKB.setAdapter(kbAdapter);
    }

    /**
     * The cast assumes the ListView's adapter is an AdapterForKB. Any exception, including one
     * from a missing adapter, is printed and not rethrown.
     */
    public void notifyDataSetChangedUserList(final ListView listview) {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                try {
                    AdapterForKB kbAdapter = (AdapterForKB) listview
                            .getAdapter();

                    kbAdapter.notifyDataSetChanged();

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
