package com.obmera.nethelpdesk.activities;

import android.widget.ListAdapter;

import com.obmera.nethelpdesk.adapters.AdapterForExpense;
import com.obmera.nethelpdesk.services.ExpenseService;

/**
 * The technician's expenses (Dashboard's expense button, NavDrawer's Expenses). A tap opens
 * AddNewExpense with "expenses"; Add opens it empty. Both use request 1 and the list reloads on
 * RESULT_OK. Uploads happen in the sync, not here.
 */
public class ExpenseList extends EditableRecordList {

    public ExpenseList() {
        super(R.layout.expenselist_screen, R.id.btnAddOnExpenseList, R.id.listExpensesOnExpenseList, "Expenses",
                AddNewExpense.class, "expenses");
    }

    @Override
    protected ListAdapter loadRecords() {
        return new AdapterForExpense(this, R.layout.expense_list_item, new ExpenseService().getAllExpense());
    }
}
