/*
 * Converts an amount between two currencies chosen from popup menus by asking a remote conversion
 * service. initData maps each localized currency name from a string array to a code in
 * currencyCodes by position. That map fills the popup menus and turns the picked name into
 * fromCode or toCode. The swap icon exchanges both labels and codes. The convert button runs the
 * blocking request on a new thread, reads the converted money from the JSON response and posts it
 * to the output view.
 */
package com.Belnofen.WoodenLetter.program;

import android.os.Bundle;
import android.support.design.button.MaterialButton;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.JsonUtils;
import com.show.api.NormalRequest;
import com.show.api.ShowApiRequest;
import com.song.woodbox.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class CurrencyConvertActivity extends BaseActivity {
    private Button fromButton;
    private Button toButton;
    private LinkedHashMap<String, String> currencyNameMap;
    /**
     * These codes are used until a currency is picked: USD to CNY.
     */
    private String fromCode = "USD";
    private String toCode = "CNY";
    /**
     * The order must match the entries of R.array.currency, since initData pairs the i-th name
     * with the i-th code; more names than codes would run past the end of this array.
     */
    private String[] currencyCodes = {
            "USD", "CNY", "IDR", "NZD",
            "SGD", "THB", "SEK", "JPY",
            "CHF", "RUB", "PHP", "HKD",
            "MYR", "EUR", "INR", "DKK",
            "CAD", "NOK", "AED", "SAR",
            "BRL", "MOP", "ZAR", "TRY",
            "KRW", "TWD", "AUD", "GBP",
    };

    private void showCurrencyMenu(View v) {
        PopupMenu menu = new PopupMenu(activity, v);
        Menu currencies = menu.getMenu();
        // Menu items are titled with the localized names in the string array's order, which the
        // LinkedHashMap keeps.
        for (Map.Entry<String, String> entry : currencyNameMap.entrySet())
            currencies.add(entry.getKey());
        menu.show();
        // The clicked button is passed along, so one handler serves both buttons.
        menu.setOnMenuItemClickListener(item -> onCurrencySelected(v, item));
    }

    /**
     * Runs on a background thread because request.post() blocks on the network. Only the text update
     * is posted back to the UI thread.
     */
    private void convertMoney(EditText moneyEdt, TextView outTvw) {
        // The amount is sent as typed, together with the two current codes.
        NormalRequest request = new ShowApiRequest("http://route.showapi.com/105-31", "YOUR_APP_ID", "YOUR_APP_SECRET")
                .addTextPara("fromCode", fromCode)
                .addTextPara("toCode", toCode)
                .addTextPara("money", moneyEdt.getText().toString());
        String response = request.post();
        // The converted amount is read from the money field inside showapi_res_body.
        String outMoney = JsonUtils.jsonToMap(response).getJson("showapi_res_body").getString("money");
        activity.runOnUiThread(() -> setResultText(outTvw, outMoney));
    }

    private void onConvertClick(EditText moneyEdt, TextView outTvw, View v) {
        new Thread(() -> convertMoney(moneyEdt, outTvw)).start();
    }

    private static void setResultText(TextView view, String result) {
        view.setText(result);
    }

    private boolean onCurrencySelected(View view, MenuItem item) {
        String text = (String) item.getTitle();
        ((Button)view).setText(text);
        // Any view other than fromButton is treated as the target button.
        if (view.equals(fromButton))
            fromCode = currencyNameMap.get(text);
        else
            toCode = currencyNameMap.get(text);
        return false;
    }

    private void swapCurrencies(View view) {
        String temp = fromButton.getText().toString();
        fromButton.setText(toButton.getText());
        toButton.setText(temp);
        // The codes are swapped along with the labels so that each button's text keeps matching
        // its code.
        temp = fromCode;
        fromCode = toCode;
        toCode = temp;
    }

    @Override
    protected void initData() {
        currencyNameMap = new LinkedHashMap<>();
        int i = 0;
        for (String name : getStringArrayRes(R.array.currency)) {
            currencyNameMap.put(name, currencyCodes[i]);
            i++;
        }
        Log.d("test", currencyNameMap.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_rate);
        fromButton = findViewById(R.id.from_btn);
        toButton = findViewById(R.id.to_btn);
        EditText moneyEdt = findViewById(R.id.money_edt);
        MaterialButton convertBtn = findViewById(R.id.convert_btn);
        TextView outTvw = findViewById(R.id.out_tvw);
        convertBtn.setOnClickListener(v -> onConvertClick(moneyEdt, outTvw, v));
        ImageView swapIvw = findViewById(R.id.swap_ivw);
        swapIvw.setOnClickListener(this::swapCurrencies);
        fromButton.setOnClickListener(this::showCurrencyMenu);
        toButton.setOnClickListener(this::showCurrencyMenu);
    }
}
