/*
 * Renders one row for each fault ticket. Each row shows the priority name in red, the request type
 * and status, the site address parts, the symptom, the ticket id, the date it occurred and a
 * customer line built from client, site and user name. Each call inflates a new row. A failure
 * while building the customer line is reported to Bugsnag with the site number and area attached,
 * and the row is still returned.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Callback;
import com.bugsnag.android.Report;
import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.FaultTicket;

import java.util.List;

public class AdapterForMyTickets extends ArrayAdapter<FaultTicket> {
	private int textViewResourceId;
	private LayoutInflater inflater;
	public AdapterForMyTickets(Context context, int textViewResourceId,
				List<FaultTicket> objects) {
		super(context, textViewResourceId, objects);
		this.textViewResourceId = textViewResourceId;
		this.inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView,
							ViewGroup parent) {
	    // A new row is inflated on every call, and convertView is not reused.
	    final FaultTicket item = (FaultTicket) getItem(position);
	    final View view = inflater.inflate(textViewResourceId, parent, false);
	    final TextView txtStatusOnMyticketlistitem = (TextView) view.findViewById(R.id.txtStatusOnMyticketlistitem);
		TextView txtPriorityOnMyticketlistitem = (TextView) view.findViewById(R.id.txtPriorityOnMyticketlistitem);
		TextView txtRTOnMyticketlistitem = (TextView) view.findViewById(R.id.txtRTOnMyticketlistitem);
		TextView txtTicketCatOnMyticketlistitem = (TextView) view.findViewById(R.id.txtTicketCatOnMyticketlistitem);
		TextView txtTicketTimeOnMyticketlistitem = (TextView) view.findViewById(R.id.txtDesc);
		TextView txtTicketUserOnMyticketlistitem = (TextView) view.findViewById(R.id.txtTicketUserOnMyticketlistitem);
		TextView txtTicketDateTimeOnMyticketlistitem = (TextView)view.findViewById(R.id.txtTicketDateTimeOnMyticketlistitem);
		TextView TxtCustomarName = (TextView)view.findViewById(R.id.TxtCustomarNameOnTL);
		TextView TxtSiteName = (TextView)view.findViewById(R.id.TxtSiteNameOnTL);

		// Cleared first, then filled only when both the seriousness and its name are non-null; the
		// whole name is coloured red.
		txtPriorityOnMyticketlistitem.setText("");
		if(item.getSeriousness()!=null) {
			SpannableString small = new SpannableString(item.getSeriousness());

			if (item.getSeriousnessName() != null) {
				Spannable wordtoSpan = new SpannableString(item.getSeriousnessName());
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, item.getSeriousnessName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txtPriorityOnMyticketlistitem.setText(wordtoSpan);
			}

		}
		// String concatenation prints a null description or status as the text "null".
		txtRTOnMyticketlistitem.setText(" - " +
										item.getRtdesc() + " - " +
										item.getTstatusdesc());

		// Starts with the zip code when present. Each non-null address line is then appended after
		// " - " to whatever the view already shows.
		if(item.getSite() != null){// SITE NOT NULL
			if(item.getSite().getZipcode() != null)
				txtStatusOnMyticketlistitem.setText(item.getSite().getZipcode());
			if(item.getSite().getAddress1() != null)
				txtStatusOnMyticketlistitem.setText(txtStatusOnMyticketlistitem.getText() +" - "+item.getSite().getAddress1());
			if(item.getSite().getAddress2() != null)
				txtStatusOnMyticketlistitem.setText(txtStatusOnMyticketlistitem.getText() +" - "+item.getSite().getAddress2());
			if(item.getSite().getAddress3() != null)
				txtStatusOnMyticketlistitem.setText(txtStatusOnMyticketlistitem.getText() +" - "+item.getSite().getAddress3());

		}
		SpannableString small1 = new SpannableString(item.getSymptom().trim());
		txtTicketCatOnMyticketlistitem.setText(small1.toString());

		txtTicketTimeOnMyticketlistitem.setText("ID: " +item.getFaultid());
		txtTicketDateTimeOnMyticketlistitem.setText(item.getDateoccured().trim());

		// Final copies, because the anonymous Bugsnag callback below can only capture final or
		// effectively final locals.
		final Integer fSite = item.getSitenumber();
		final Integer fClient = item.getAreaint();

		try {
			// Client and site give "area/site (zip)/user", site alone gives "site/user" (the "/user"
			// part only when a user name is present), and neither gives just the user name when present.
			if (item.getClient() != null && item.getSite() != null) // CLIENT AND SITE NOT NULL
				TxtCustomarName.setText(item.getClient().getAareadec() + "/" + item.getSite().getSdesc() +
										" (" + item.getSite().getZipcode() + ")" + (item.getUsername() != null ? "/" +  item.getUsername().trim() : ""));
			else if (item.getSite() != null)// SITE NOT NULL
				TxtCustomarName.setText(item.getSite().getSdesc() + (item.getUsername() != null ? "/" +  item.getUsername().trim() : ""));
			else if (item.getUsername() != null)
				TxtCustomarName.setText(item.getUsername().trim()
				);
		} catch (Throwable ex) {
			// Catching Throwable means any failure in the customer line goes to the report instead
			// of ending getView. The line then keeps whatever it held.
			Bugsnag.notify(ex, new Callback() {
				@Override
				public void beforeNotify(Report report) {
					report.getError().getMetaData().addToTab("AdapterForMyTickets", "site name", fSite);
					report.getError().getMetaData().addToTab("AdapterForMyTickets", "client name", fClient);
					report.getError().setContext("AdapterForMyTickets");
				}
			});

		}



		 return view;
	}
}
