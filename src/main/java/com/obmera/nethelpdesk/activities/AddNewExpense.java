/*
 * Shows an existing expense read-only, or collects a new one and saves it. onCreate reads the
 * "expenses" and "ticketid" extras. With no expense it wires the three date fields to a date
 * picker; otherwise it fills and locks every field. A save from the menu or the save button passes
 * through isDataAvailable to saveDate, which builds an Expenses object on a worker thread and
 * either stores it locally or sends it to the server. messageBox reports each outcome on the UI
 * thread, and its OK handler can hand the expense back to the caller and close the screen.
 */
package com.obmera.nethelpdesk.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmera.nethelpdesk.model.Expenses;
import com.obmera.nethelpdesk.model.UserInfo;
import com.obmera.nethelpdesk.popup.DatePickerPopUp;
import com.obmera.nethelpdesk.services.ExpenseService;
import com.obmera.nethelpdesk.services.SettingService;
import com.obmera.nethelpdesk.util.Utils;

public class AddNewExpense extends AppCompatActivity implements View.OnClickListener
{
    private Button btnSave, btnBack;
    private EditText edtDesc, edtAmount, edtIncurredDate, edtImbursedDate, edtInvoiceDate, edtType, edtTikectNo;
    private TextView txtHeader;
    private ExpenseService expenseService;
    private Expenses expenses = null;
    /**
     * tiketId is 0 when the launching intent has no "ticketid" extra. messageBox checks that 0 to
     * decide whether to close the screen for messages that are neither a success nor a validation
     * error.
     */
    private int titleID, tiketId = 0;
    private Utils utils;
    private SettingService settingService = new SettingService();
    /**
     * The UI thread reads this flag in saveDate and the worker thread clears it, so it is
     * volatile. While it is true, further save requests are ignored.
     */
    private volatile boolean saving = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_expense);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0f61a1")));

        titleID = getResources().getIdentifier("action_bar_title", "id", "android");
        // A null expense means new-expense mode, and a non-null one means detail mode.
        // onCreateOptionsMenu makes the same check to decide whether to offer the save menu item.
        expenses = (Expenses) getIntent().getSerializableExtra("expenses");
        tiketId = getIntent().getIntExtra("ticketid", 0);
        utils = new Utils(this);
        expenseService = new ExpenseService();

        edtDesc = (EditText)findViewById(R.id.edtDescriptionOnNewExpense);
        edtAmount = (EditText)findViewById(R.id.edtAmountOnNewExpense);
        edtIncurredDate = (EditText)findViewById(R.id.edtIncurredDateOnNewExpense);
        edtImbursedDate = (EditText)findViewById(R.id.edtImbursedDateOnNewExpense);
        edtInvoiceDate = (EditText)findViewById(R.id.edtInvoiceDateOnNewExpense);
        edtType = (EditText)findViewById(R.id.edtTypeOnNewExpense);
        edtTikectNo = (EditText)findViewById(R.id.edtTicketOnNewExpense);

        // The ticket field is prefilled with the incoming id, so it shows "0" when no ticket was
        // passed. It is overwritten with the stored request id in detail mode.
        edtTikectNo.setText("" + this.tiketId);

        // Only a new expense gets date-picker listeners. In detail mode setFocus makes every field
        // unfocusable, and no listener is attached, so nothing can be edited.
        if(expenses == null)
        {
            edtIncurredDate.setOnClickListener(this);
            edtImbursedDate.setOnClickListener(this);
            edtInvoiceDate.setOnClickListener(this);
        }

        else
        {
            setFocus();
            setFieldDate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_save_expense)
        {
            if(isDataAvailable())
                saveDate();
        }

        else if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // only a new expense can be saved; an existing one keeps its "Expense Detail" title
        if(expenses == null) getMenuInflater().inflate(R.menu.save_item_expense,menu);

        if(expenses == null) getSupportActionBar().setTitle("New Expense");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v)
    {
        if(v == btnBack)
            finish();

        else if(v == btnSave)
        {
            if(btnSave.getText().toString().equals("Save"))
            {
                if(isDataAvailable())
                    saveDate();
            }
        }

        else if(v == edtIncurredDate)
        {
            // Each date field opens a fresh DatePickerPopUp, which is given that same field
            // through showPopUp.
            new DatePickerPopUp(this).showPopUp(edtIncurredDate);
        }
        else if(v == edtImbursedDate)
        {
            new DatePickerPopUp(this).showPopUp(edtImbursedDate);
        }
        else if(v == edtInvoiceDate)
        {
            new DatePickerPopUp(this).showPopUp(edtInvoiceDate);
        }
    }

    private void setFocus()
    {
        getSupportActionBar().setTitle("Expense Detail");
        edtDesc.setFocusable(false);
        edtAmount.setFocusable(false);
        edtIncurredDate.setFocusable(false);
        edtImbursedDate.setFocusable(false);
        edtInvoiceDate.setFocusable(false);
        edtType.setFocusable(false);
        edtTikectNo.setFocusable(false);
    }

    private void setFieldDate()
    {
        edtDesc.setText(expenses.getDesc());
        // The amount is shown with two decimals; for example, 12.5 is displayed as "12.50".
        edtAmount.setText("" + String.format("%.2f", expenses.getAmount()));
        edtIncurredDate.setText(expenses.getDateIncurred());
        edtImbursedDate.setText(expenses.getDateImbursed());
        edtInvoiceDate.setText(expenses.getDateInvioce());
        edtType.setText(expenses.getType());
        edtTikectNo.setText("" + expenses.getRequestId());
    }

    private void saveDate()
    {
        // A second tap while a save is running returns here. This works because saving is set to
        // true before the worker thread starts.
        if(saving) return;
        // The requested orientation is pinned to the current one before the worker starts. The
        // worker reads the fields and posts dialogs against this activity, and a rotation would
        // recreate it.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); /*this is for disable orintation*/
        else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); /*this is for disable orintation*/
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); /*this is for disable orintation*/

        saving = true;
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                utils.showLoading();
                // A new object replaces the field, so the OK handler in messageBox returns this
                // freshly built record in the result intent.
                expenses = new Expenses();
                expenses.setDesc(edtDesc.getText().toString());
                // A comma decimal such as "12,5" reads as 12.5; any other amount that is not a
                // number stops the save.
                try{expenses.setAmount(Float.parseFloat(edtAmount.getText().toString().trim().replace(',', '.')));}
                catch(Exception exe){utils.hideLoading(); messageBox("You must enter amount."); saving = false; return;}
                expenses.setDateIncurred(edtIncurredDate.getText().toString());
                expenses.setDateImbursed(edtImbursedDate.getText().toString());
                expenses.setDateInvioce(edtInvoiceDate.getText().toString());
                expenses.setType(edtType.getText().toString());
                // A ticket number that does not parse as an int is stored as 0 instead of stopping
                // the save.
                try{expenses.setRequestId(Integer.parseInt(edtTikectNo.getText().toString()));}
                catch(Exception exe){expenses.setRequestId(0);}

                // There are three destinations. A demo user's expense goes to the local database
                // with flag 0, an online user's goes to the server with flag 0, and an offline
                // user's goes to the local database with flag 1.
                if(UserInfo.getinstance().isDemo())
                {
                    expenses.setFlag(0);
                    expenseService.addNewRecordInDB(expenses);
                    messageBox("Expense added Successfully in local Database - Demo does not allow upload.");
                }

                else if(utils.haveNetworkConnection(getApplicationContext()))
                {
                    expenses.setFlag(0);
                    expenseService.sendToServer(expenses);
                    messageBox("Expense added Successfully on Server");
                }
                else
                {
                    expenses.setFlag(1);
                    expenseService.addNewRecordInDB(expenses);
                    messageBox("Expense added Successfully in local Database");
                }

                // The loading indicator is hidden and the guard is cleared only after the outcome
                // message has been posted. The early return for a bad amount does the same cleanup
                // itself.
                utils.hideLoading();
                saving = false;
            }
        });
        t.start();
    }

    private boolean isDataAvailable()
    {
        // The checks run in field order, and only the first empty field is reported. The ticket
        // number is never checked, and text made only of spaces counts as filled.
        if(edtDesc.getText().toString().equals(""))
        {
            messageBox("You must enter description.");
            return false;
        }
        else if(edtAmount.getText().toString().equals(""))
        {
            messageBox("You must enter amount.");
            return false;
        }
        else if(edtIncurredDate.getText().toString().equals(""))
        {
            messageBox("You must enter Incurred date.");
            return false;
        }
        else if(edtImbursedDate.getText().toString().equals(""))
        {
            messageBox("You must enter Imbursed date.");
            return false;
        }
        else if(edtInvoiceDate.getText().toString().equals(""))
        {
            messageBox("You must enter Invoice date.");
            return false;
        }
        else if(edtType.getText().toString().equals(""))
        {
            messageBox("You must enter type.");
            return false;
        }

        return true;
    }

    /**
     * This method can be called from the worker thread because the dialog is built and shown
     * inside runOnUiThread.
     */
    public void messageBox(final String massage)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddNewExpense.this);
                builder.setTitle("Expense");
                builder.setMessage(massage);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The OK handler chooses its action by the message prefix. "Expense added
                        // Successfully" returns RESULT_OK with the expense and the type "expense".
                        // "You must" leaves the screen open for correction. Any other text closes
                        // the screen only when tiketId is 0.
                        if(massage.startsWith("Expense added Successfully"))
                        {
                            // The launching intent is reused as the result, so its original
                            // extras, such as "ticketid", are returned alongside the new ones.
                            Intent intent = AddNewExpense.this.getIntent();
                            intent.putExtra("expenses", expenses);
                            intent.putExtra("type", "expense");
                            AddNewExpense.this.setResult(RESULT_OK, intent);
                            AddNewExpense.this.finish();
                        }

                        else if(!massage.startsWith("You must"))
                        {
                            if(tiketId == 0)
                                AddNewExpense.this.finish();
                        }
                    }
                });

                builder.show();
            }
        });
    }

}
