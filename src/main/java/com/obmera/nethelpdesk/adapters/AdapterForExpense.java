/*
 * Shows each Expenses entry as a row with its description, linked ticket, date incurred and
 * amount, inflating a new row for every position instead of reusing convertView.
 */
package com.obmera.nethelpdesk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmera.nethelpdesk.activities.R;
import com.obmera.nethelpdesk.model.Expenses;

import java.util.List;

public class AdapterForExpense extends
		ArrayAdapter<Expenses>
{
	private LayoutInflater inflater;
	private int textViewResourceId;

	public AdapterForExpense(Context context, int textViewResourceId,
			List<Expenses> items)
	{
		super(context, textViewResourceId, items);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.textViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		final Expenses item = getItem(position);
		final View view = inflater.inflate(textViewResourceId, parent, false);
		final TextView desc = (TextView) view
				.findViewById(R.id.txtDescOnExpenseListItem);
		final TextView time = (TextView) view
				.findViewById(R.id.txtTimeOnExpenseListItem);
		final TextView date = (TextView) view
				.findViewById(R.id.txtDateOnExpenseListItem);
		final TextView type = (TextView) view
				.findViewById(R.id.txtTypeOnExpenseListItem);

		desc.setText(item.getDesc());

		// A request id of 0 or less counts as no ticket; an id of 57 shows "Ticket # 57".
		if(item.getRequestId() > 0)
		{
			time.setText("Ticket # " + item.getRequestId());
		} 
		else 
			
		{
			time.setText("No Ticket");
		}

		date.setText("Date Incurred: " + item.getDateIncurred());

		// The amount is rounded to two decimals using the default locale, so 12.5 shows as
		// "Amount: 12.50"; some locales use a comma instead of the point.
		type.setText("Amount: " + String.format("%.2f", item.getAmount()));
		return view;

	}
}
