package com.obmera.nethelpdesk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obmera.nethelpdesk.adapters.AdapterForExpense;
import com.obmera.nethelpdesk.model.Expenses;
import com.obmera.nethelpdesk.services.ExpenseService;

import java.util.List;

/**
 * The technician's expenses (Dashboard's expense button, NavDrawer's Expenses). A tap opens
 * AddNewExpense with "expenses"; Add opens it empty. Both use request 1 and the list reloads on
 * RESULT_OK. Uploads happen in the sync, not here.
 */
public class ExpenseList extends AppCompatActivity {

    private ListView lvExpenses;
    private List<Expenses> expenseList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenselist_screen);
        setTitle("Expenses");
        Button btnAdd = (Button) findViewById(R.id.btnAddOnExpenseList);
        lvExpenses = (ListView) findViewById(R.id.listExpensesOnExpenseList);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(ExpenseList.this, AddNewExpense.class), 1);
            }
        });
        lvExpenses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ExpenseList.this, AddNewExpense.class);
                intent.putExtra("expenses", expenseList.get(position));
                startActivityForResult(intent, 1);
            }
        });
        loadList();
    }

    private void loadList() {
        expenseList = new ExpenseService().getAllExpense();
        lvExpenses.setAdapter(new AdapterForExpense(this, R.layout.expense_list_item, expenseList));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK)
            loadList();
    }
}
