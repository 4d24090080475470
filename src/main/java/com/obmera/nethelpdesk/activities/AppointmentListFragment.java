/*
 * Lists the signed-in user's appointments and lets the user filter them by subject. onCreateView
 * loads the full set once into appointmentList. The adapter is bound to arrayListForSearch, which
 * dataTransfer and searchMethodFronList clear and refill in place, so the adapter keeps the same
 * list object. Each change becomes visible through notifyDataSetChangedUserList. Tapping a row
 * opens AppointmentDetail with request code 1, and a RESULT_OK return copies the full list back
 * into the shown list.
 */
package com.obmera.nethelpdesk.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmera.nethelpdesk.adapters.AdapterForAppointment;
import com.obmera.nethelpdesk.model.Appointment;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.services.AppointmentService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppointmentListFragment extends Fragment implements View.OnClickListener {


  private Button btnBack, btnAdd;
  private TextView txtRecNotFound;
  private EditText edtSearch;
  private ListView lvAppointmentList;



  /**
   * The full set loaded from the service; searches read it but never change it.
   */
  private List<Appointment> appointmentList = new ArrayList<Appointment>();
  /**
   * The list the adapter displays. It must only be modified in place, because the adapter holds
   * this exact object.
   */
  private List<Appointment> arrayListForSearch = new ArrayList<Appointment>();
  private AppointmentService appointmentService = new AppointmentService();

  View inflatedView = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    inflatedView = inflater.inflate(R.layout.appointment_list, container, false);

    NavDrawer activity = (NavDrawer) getActivity();

    lvAppointmentList = (ListView) inflatedView.findViewById(R.id.listAppointments);
    lvAppointmentList.setVerticalFadingEdgeEnabled(false);
    lvAppointmentList.setTextFilterEnabled(true);
    edtSearch = (EditText) inflatedView.findViewById(R.id.edtSearchOnCustomersList);
    txtRecNotFound = (TextView) inflatedView.findViewById(R.id.txtAppNotFound);
    // The user id is cast to int for the service query.
    appointmentList = appointmentService.getMyAppointmentsByUnum((int) UserInfo.getinstance().getUserId());
    dataTransfer();
    // The not-found text is shown at start only when the user has no appointments.
    if (arrayListForSearch.size() == 0)
      txtRecNotFound.setVisibility(View.VISIBLE);

    edtSearch.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable s) {
        // The search text is lowercased here and each subject is lowercased in the filter, so
        // matching ignores case.
        searchMethodFronList(s.toString().toLowerCase());
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }
    });

    lvAppointmentList.setSelector(R.drawable.item_selector);
    lvAppointmentList.setAdapter(new AdapterForAppointment(getActivity(), R.layout.appointment_listitem, arrayListForSearch));

    lvAppointmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, long intLocID) {

        Intent intent = new Intent(getActivity(), AppointmentDetail.class);

        // The index refers to the filtered list, so the appointment passed on is the row the user
        // tapped.
        intent.putExtra("appointment", (Serializable) arrayListForSearch.get(i));
        startActivityForResult(intent, 1);
        return;
      }
    });


    return inflatedView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onClick(View v) {

    if (v == btnBack) {
    } else if (v == btnAdd) {

      Intent intent = new Intent(getActivity(), Dashboard.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
    }
  }


  //==========This method is used to calllistView Notify
  //===================================================
  public void notifyDataSetChangedUserList(final ListView listview) {
    // Posted to the UI thread so it can be called from any thread. A failing adapter cast or
    // refresh is caught and printed instead of crashing.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {

        try {
          System.out.println("notifyDataSetChangedUserList is called==========");
          ((AdapterForAppointment) listview.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {

          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request code 1 matches the detail screen started from a row tap. The appointments are not
    // reloaded from the service; the shown list is refilled from the one already in memory.
    if (resultCode == Activity.RESULT_OK && requestCode == 1) {
      dataTransfer();
      notifyDataSetChangedUserList(lvAppointmentList);
    }
  }


  private void searchMethodFronList(String searchText) {

    // An empty search restores the full list. A non-empty search with no loaded appointments
    // leaves the shown list as it is.
    if ((searchText.equals(""))) {
      System.out.println("Epmpty String======================");

      dataTransfer();
    } else if (appointmentList.size() > 0) {
      System.out.println("Size Of orignal lis ======================" + appointmentList.size());
      arrayListForSearch.clear();
      for (int i = 0; i < appointmentList.size(); i++) {


        try {

          // An appointment whose subject throws, for example a null subject, is skipped by the
          // catch, and the scan continues.
          if (appointmentList.get(i).getApsubject().toLowerCase().contains(searchText)) {
            arrayListForSearch.add(appointmentList.get(i));
            System.out.println("Size Of orignal lis ======================" + appointmentList.size());
          }
        } catch (Exception e) {
          System.out.println("Exception =" + e);
        }

      }
    }

    notifyDataSetChangedUserList(lvAppointmentList);
    // The not-found text is toggled after every search, so it also disappears again once a search
    // matches.
    if ((arrayListForSearch.size() == 0)) {
      txtRecNotFound.setVisibility(View.VISIBLE);
    } else
      txtRecNotFound.setVisibility(View.GONE);
    System.out.println("Text Change Lisner  text==" + searchText);
  }


  /**
   * Copies every loaded appointment into the shown list. It does not refresh the view itself;
   * callers follow it with notifyDataSetChangedUserList where needed.
   */
  public void dataTransfer() {
    arrayListForSearch.clear();
    for (int i = 0; i < appointmentList.size(); i++) {
      arrayListForSearch.add(appointmentList.get(i));
    }
  }

}
