/*
 * Runs a multi-step wallet transfer screen. The user finds a recipient by email or phone, enters
 * an amount, confirms it in a dialog, then submits a verification code. All steps share one
 * layout, and the current step is read back from which card areas are visible; button2's click
 * handler and onBackPressed both branch on that. Every server call goes through
 * CreateWalletTransfer, where three flags plus the searchAction and isResendingCode fields choose
 * between a balance refresh, a "Search", a "Transfer" and a "VerifyTransfer" request. Recipient
 * details from a search and the walletTransferId from a transfer are kept in fields and sent back
 * on later calls.
 */
package com.garleto.driver;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.general.files.DecimalDigitsInputFilter;
import com.general.files.ExecuteWebServerUrl;
import com.general.files.GeneralFunctions;
import com.general.files.MyApp;
import com.general.files.StartActProcess;
import com.squareup.picasso.Picasso;
import com.utils.Utils;
import com.view.ErrorView;
import com.view.GenerateAlertBox;
import com.view.MButton;
import com.view.MTextView;
import com.view.MaterialRippleLayout;
import com.view.SelectableRoundedImageView;
import com.view.editBox.MaterialEditText;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Steps as visibility states: search has emailPhoneArea visible; amount has detailUserArea and
 * enterAmountArea visible; verification has detailUserArea, transferAmountMessageArea and
 * enterVerificationArea visible.
 */
public class TransferWalletMoneyActivity extends AppCompatActivity {

    /**
     * Set in initViews. setLabels and freshView both read it, so initViews must run before them,
     * as onCreate does.
     */
    public GeneralFunctions generalFunc;

    /**
     * The visibility of these cards is the only record of which step the screen is on.
     */
    CardView emailArea, phoneArea, detailUserArea, enterAmountArea,
            transferAmountMessageArea, enterVerificationArea;
    LinearLayout userSearchArea, userDetailArea, buttonArea, button2Area, button3Area,
            radioTypeSelectArea;
    RadioGroup radioGroup;
    RadioButton radioEmail, radioPhone;
    MaterialEditText emailBox, phoneBox, amountBox, verificationBox;
    MTextView titleTxt, transferAmountTxt, transferMoneyHeaderTxt;

    SelectableRoundedImageView userImgView;
    LinearLayout selectUserArea;
    MTextView selectUserTxt;
    RadioGroup selectUserRadioGroup;
    RadioButton radioRider;
    RadioButton radioDriver;

    /**
     * Error texts stay empty until setLabels loads them from language labels.
     */
    String requiredFieldError = "";
    String correctDetailError = "";
    /**
     * Cached copy of the stored "User_Profile" JSON. It supplies the sender's own email and phone,
     * currency code and symbol, and the balance used by LowWalletBalance. It is reloaded after a
     * verified transfer.
     */
    String userProfileJson = "";
    boolean isLoading = false;
    String defaultAmount = "0";
    String emailFieldError = "";
    AlertDialog alertDialog = null;
    private String invalidCodeMsg = "";
    /**
     * Either "Search" or "Transfer". It is sent as the action parameter and selects which branch
     * handles the response.
     */
    private String searchAction = "";

    /**
     * Copied from verificationBox just before a VerifyTransfer request.
     */
    private String verificationCode = "";
    /**
     * Server id of the pending transfer. It is set from the first Transfer response and replaced
     * on each resend, then sent with VerifyTransfer and resend calls.
     */
    private String walletTransferId = "";
    /**
     * Filled from the MemberDetail object of a successful search and sent with the amount on later
     * calls.
     */
    private String toMemberId = "";
    private String toUserType = "";
    private String toUserName = "";
    ImageView backImgView;
    /**
     * Transfer confirmation template holding "####" separators; buildTransferPaymentMessage splits
     * it into three parts.
     */
    private String confirmationMessage = "";
    /**
     * "Rider" or "Driver". It is set from stored flags in updateSearchTypeVisibility and may be
     * overridden by the rider/driver radios.
     */
    private String searchType = "";
    private ScrollView scrollView;
    ErrorView errorView;
    private MTextView yourBalanceTxt;
    ProgressBar loadingProgress;
    private MButton button1;
    private MButton button2;
    private MButton button3;
    private MTextView addMoneyTagTxt;
    private MTextView sendMoneyTxt;
    private MTextView howSearchTxt;
    MaterialEditText etEmailBox, etNameBox, etPhoneBox;

    /**
     * Raised by the resend button, then consumed and cleared by the response handler once a
     * response arrives.
     */
    private boolean isResendingCode = false;
    CardView emailPhoneArea;

    /**
     * initViews binds views and generalFunc, which the next two calls need. freshView then puts
     * the screen back on the search step with the labels already set.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_wallet_money);
        initViews();
        setLabels();
        freshView();
    }

    /**
     * Binds every view, wires listeners and input fixes, and starts the first balance load.
     */
    public void initViews() {
        titleTxt = findViewById(R.id.titleTxt);
        backImgView = findViewById(R.id.backImgView);
        this.loadingProgress = findViewById(R.id.loading_wallet_history);
        this.errorView = findViewById(R.id.errorView);
        this.addMoneyTagTxt = findViewById(R.id.addMoneyTagTxt);
        yourBalanceTxt = findViewById(R.id.yourBalTxt);
        sendMoneyTxt = findViewById(R.id.sendMoneyTxt);
        howSearchTxt = findViewById(R.id.howSearch);

        emailPhoneArea = findViewById(R.id.emailPhoneArea);
        emailArea = findViewById(R.id.emailArea);
        phoneArea = findViewById(R.id.phoneArea);
        detailUserArea = findViewById(R.id.cvDetailUserArea);
        enterAmountArea = findViewById(R.id.cvEnterAmountArea);
        transferAmountMessageArea = findViewById(R.id.tfrAmountMessageArea);
        enterVerificationArea = findViewById(R.id.cvEnterVerificationArea);

        radioTypeSelectArea = findViewById(R.id.radioTypeSelectArea);
        radioGroup = findViewById(R.id.radioGrp);
        radioEmail = findViewById(R.id.radioEmail);
        radioPhone = findViewById(R.id.radioPhone);
        emailBox = findViewById(R.id.emailBox);
        this.emailBox.setHelperTextAlwaysShown(true);
        phoneBox = findViewById(R.id.phoneBox);
        this.phoneBox.setHelperTextAlwaysShown(true);
        userImgView = findViewById(R.id.userImgView);
        amountBox = findViewById(R.id.amountBox);
        transferAmountTxt = findViewById(R.id.tfrAmountTxt);
        transferMoneyHeaderTxt = findViewById(R.id.transferMoneyHeaderTxt);
        verificationBox = findViewById(R.id.verificaionBox);
        amountBox.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        verificationBox.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

        etNameBox = findViewById(R.id.etNameBox);
        etEmailBox = findViewById(R.id.etEmailBox);
        etPhoneBox = findViewById(R.id.etPhoneBox);

        // The three recipient detail boxes only display search results. Each gets
        // Utils.removeInput, a hidden underline and its label animator started up front.
        Utils.removeInput(etEmailBox);
        this.etEmailBox.setHideUnderline(true);
        this.etEmailBox.getLabelFocusAnimator().start();

        Utils.removeInput(etNameBox);
        this.etNameBox.setHideUnderline(true);
        this.etNameBox.getLabelFocusAnimator().start();

        Utils.removeInput(etPhoneBox);
        this.etPhoneBox.setHideUnderline(true);
        this.etPhoneBox.getLabelFocusAnimator().start();

        userSearchArea = findViewById(R.id.llUserSearchArea);
        userDetailArea = findViewById(R.id.llUserDetailArea);
        buttonArea = findViewById(R.id.llButtonArea);
        button2Area = findViewById(R.id.llButton2);
        button3Area = findViewById(R.id.llButton3);
        scrollView = findViewById(R.id.scrollView);
        // Each button sits inside a MaterialRippleLayout, so the MButton is taken from
        // getChildView.
        button2 = (MButton) ((MaterialRippleLayout) findViewById(R.id.btn_type2)).getChildView();
        button1 = (MButton) ((MaterialRippleLayout) findViewById(R.id.btn_type1)).getChildView();
        button3 = (MButton) ((MaterialRippleLayout) findViewById(R.id.btn_type3)).getChildView();

        selectUserArea = findViewById(R.id.llSelectUserArea);
        selectUserTxt = findViewById(R.id.tvSelectUserTxt);
        selectUserRadioGroup = findViewById(R.id.rdgSelectUser);
        radioRider = findViewById(R.id.rdRider);
        radioDriver = findViewById(R.id.rdDriver);

        generalFunc = MyApp.getInstance().getGeneralFun(getActContext());
        userProfileJson = generalFunc.retrieveValue("User_Profile");

        backImgView.setOnClickListener(new setOnClickList());
        radioEmail.setOnClickListener(new setOnClickList());
        radioPhone.setOnClickListener(new setOnClickList());

        // button2 and button3 get generated ids so onClick can compare view.getId() against them.
        // button1 takes R.id.viewTransactionsTxt so the switch in onClick opens the history
        // screen.
        button2.setId(Utils.generateViewId());
        button2.setOnClickListener(new setOnClickList());

        button1.setId(R.id.viewTransactionsTxt);
        button1.setOnClickListener(new setOnClickList());

        button3.setId(Utils.generateViewId());
        button3.setOnClickListener(new setOnClickList());

        // Initial load with showLoader false, so the inline progress bar replaces the scroll view.
        // skipDetailSearchLoad is true, so only type, iMemberId and UserType are sent and the
        // response only refreshes the balance text.
        CreateWalletTransfer(false, true, false);

        freshView();

        amountBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the box holds just ".", it becomes "0." with the cursor at the end. For
                // example, typing "." yields "0.". The setText call fires the watcher again, but
                // the length is then 2, so it does not loop.
                if (amountBox.getText().length() == 1 && amountBox.getText().toString().contains(".")) {
                    amountBox.setText("0.");
                    amountBox.setSelection(amountBox.length());
                }
            }
        });

        verificationBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same "." to "0." rewrite as for the amount box.
                if (verificationBox.getText().length() == 1 && verificationBox.getText().toString().contains(".")) {
                    verificationBox.setText("0.");
                    verificationBox.setSelection(verificationBox.length());
                }
            }
        });
    }

    /**
     * Called on each non-empty response. It shows the resend-code button once the screen is on the
     * verification step.
     */
    public void updateForwardUI() {
        if (detailUserArea.getVisibility() == View.VISIBLE && enterVerificationArea.getVisibility() == View.VISIBLE) {
            button3Area.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves back one step. From verification it returns to the amount step, clearing the code and
     * amount and relabelling button2 as Pay. From the amount step it falls back to search through
     * freshView. Any other state does nothing.
     */
    public void updateBackwardUI() {
        if (transferAmountMessageArea.getVisibility() == View.VISIBLE && detailUserArea.getVisibility() == View.VISIBLE) {
            transferAmountMessageArea.setVisibility(View.GONE);
            enterVerificationArea.setVisibility(View.GONE);
            button2.setText(generalFunc.retrieveLangLBl("", "LBL_PAY"));
            button3Area.setVisibility(View.GONE);
            verificationBox.setText("");
            amountBox.setText("");
            enterAmountArea.setVisibility(View.VISIBLE);
        } else if (detailUserArea.getVisibility() == View.VISIBLE && enterAmountArea.getVisibility() == View.VISIBLE) {
            freshView();
        }
    }

    /**
     * Resets to the search step: button2 becomes Search, all inputs are cleared, every later-step
     * card is hidden, and the search card is shown with the field for the checked radio.
     */
    public void freshView() {
        button2.setText(generalFunc.retrieveLangLBl("", "LBL_Search"));
        updateSearchTypeVisibility();
        emailBox.setText("");
        phoneBox.setText("");
        amountBox.setText("");
        verificationBox.setText("");
        detailUserArea.setVisibility(View.GONE);
        enterAmountArea.setVisibility(View.GONE);
        transferAmountMessageArea.setVisibility(View.GONE);
        enterVerificationArea.setVisibility(View.GONE);
        button3Area.setVisibility(View.GONE);
        emailPhoneArea.setVisibility(View.VISIBLE);
        setRadioTypeSelectArea();
    }

    /**
     * Reads two stored flags. Both "Yes" shows the rider/driver choice and defaults to Rider. Only
     * one "Yes" hides the choice and fixes the type. Neither leaves searchType and selectUserArea
     * as they were.
     */
    void updateSearchTypeVisibility() {
        if (generalFunc.retrieveValue("TRANSFER_MONEY_DRIVER_USER").equalsIgnoreCase("Yes")
                && generalFunc.retrieveValue("TRANSFER_MONEY_DRIVER_DRIVER").equalsIgnoreCase("Yes")) {
            selectUserArea.setVisibility(View.VISIBLE);
            searchType = "Rider";
        } else if (generalFunc.retrieveValue("TRANSFER_MONEY_DRIVER_USER").equalsIgnoreCase("Yes")) {
            selectUserArea.setVisibility(View.GONE);
            searchType = "Rider";
        } else if (generalFunc.retrieveValue("TRANSFER_MONEY_DRIVER_DRIVER").equalsIgnoreCase("Yes")) {
            selectUserArea.setVisibility(View.GONE);
            searchType = "Driver";
        }
    }

    /**
     * Sets all visible texts from language labels. It also caches the error strings, invalid-code
     * text and confirmation template that later steps use.
     */
    public void setLabels() {
        this.titleTxt.setText(generalFunc.retrieveLangLBl("", "LBL_LEFT_MENU_TRANSFER_MONEY"));
        this.yourBalanceTxt.setText(generalFunc.retrieveLangLBl("", "LBL_USER_BALANCE"));
        this.button1.setText(generalFunc.retrieveLangLBl("", "LBL_VIEW_TRANS_HISTORY"));

        emailBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_ENTER_EMAIL"), generalFunc.retrieveLangLBl("", "LBL_ENTER_EMAIL"));
        emailBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailBox.getLabelFocusAnimator().start();
        phoneBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_ENTER_PHONE_NUMBER_WITHOUT_COUNTRY_CODE"));
        phoneBox.setInputType(InputType.TYPE_CLASS_NUMBER);

        this.howSearchTxt.setText(generalFunc.retrieveLangLBl("", "LBL_HOW_SEARCH_TXT"));
        amountBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_TRANSFER_AMOUNT_TXT"), generalFunc.retrieveLangLBl("", "LBL_TRANSFER_AMOUNT_TXT"));
        amountBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountBox.getLabelFocusAnimator().start();
        verificationBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_ENTER_VERIFICATION_CODE"), generalFunc.retrieveLangLBl("", "LBL_ENTER_VERIFICATION_CODE"));
        verificationBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        verificationBox.getLabelFocusAnimator().start();
        this.invalidCodeMsg = generalFunc.retrieveLangLBl("", "LBL_VERIFICATION_CODE_INVALID");
        this.transferMoneyHeaderTxt.setText(generalFunc.retrieveLangLBl("", "LBL_TRANSFER_MONEY_TO"));

        this.button2.setText(generalFunc.retrieveLangLBl("", "LBL_Search"));
        this.addMoneyTagTxt.setText(generalFunc.retrieveLangLBl("", "LBL_ADD_MONEY_TXT1"));

        this.requiredFieldError = generalFunc.retrieveLangLBl("", "LBL_FEILD_REQUIRD_ERROR_TXT");
        this.emailFieldError = generalFunc.retrieveLangLBl("", "LBL_FEILD_EMAIL_ERROR_TXT");
        this.correctDetailError = generalFunc.retrieveLangLBl("", "LBL_ADD_CORRECT_DETAIL_TXT");
        this.sendMoneyTxt.setText(generalFunc.retrieveLangLBl("", "LBL_SEND_MONEY"));
        this.confirmationMessage = generalFunc.retrieveLangLBl("", "LBL_TRANSFER_CONFIRMATION");
        this.button3.setText(generalFunc.retrieveLangLBl("", "LBL_RESEND_CODE_TXT"));

        etNameBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_FIRST_NAME_HEADER_TXT"));
        etEmailBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_EMAIL_LBL_TXT"));
        etPhoneBox.setBothText(generalFunc.retrieveLangLBl("", "LBL_MOBILE_NUMBER_HEADER_TXT"));
    }

    /**
     * Re-shows the field for the checked radio, since showAmountStep hides both. Hiding the other
     * field is left to the radio click cases.
     */
    public void setRadioTypeSelectArea() {
        if (radioEmail.isChecked()) {
            emailArea.setVisibility(View.VISIBLE);
        } else if (radioPhone.isChecked()) {
            phoneArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates both boxes first, so an error may be marked on the unselected one too. It then
     * clears the unselected box and stops only if the selected one is invalid. Phone input needs
     * at least 3 characters. Finally it blocks a search for the sender's own email or phone,
     * compared case-insensitively against the cached profile.
     */
    public void checkValues() {
        Utils.hideKeyboard(getActContext());
        // When validation fails, the flag takes whatever Utils.setErrorFields returns after
        // marking the box.
        boolean isEmailEntered = Utils.checkText(emailBox) ?
                (generalFunc.isEmailValid(Utils.getText(emailBox)) ? true : Utils.setErrorFields(emailBox, emailFieldError))
                : Utils.setErrorFields(emailBox, requiredFieldError);

        boolean isPhoneEntered = Utils.checkText(phoneBox) ? true : Utils.setErrorFields(phoneBox, requiredFieldError);
        if (isPhoneEntered) {
            if (phoneBox.length() >= 3) {
                isPhoneEntered = true;
            } else {
                isPhoneEntered = Utils.setErrorFields(phoneBox, generalFunc.retrieveLangLBl("", "LBL_INVALID_MOBILE_NO"));
            }
        }

        if (radioPhone.isChecked()) {
            emailBox.setText("");
            if (!isPhoneEntered) {
                return;
            }
        }

        if (radioEmail.isChecked()) {
            phoneBox.setText("");
            if (!isEmailEntered) {
                return;
            }
        }

        // Stops the user from searching for their own account.
        if (Utils.getText(emailBox).equalsIgnoreCase(generalFunc.getJsonValue("vEmail", userProfileJson))) {
            Utils.setErrorFields(emailBox, generalFunc.retrieveLangLBl("", "LBL_EMAIL_SAME"));
            return;
        }

        if (Utils.getText(phoneBox).equalsIgnoreCase(generalFunc.getJsonValue("vPhone", userProfileJson))) {
            Utils.setErrorFields(phoneBox, generalFunc.retrieveLangLBl("", "LBL_PHONE_SAME"));
            return;
        }

        // Search runs with showLoader true, so the request's own loader is used and the page stays
        // visible.
        searchAction = "Search";
        CreateWalletTransfer(true, false, false);
    }

    /**
     * Parses the amount with a 0.00 fallback. An empty box shows the required-field error; zero,
     * negative or unparsable text shows correctDetailError. For example, "0" parses to 0.0 and is
     * rejected, while "12.5" passes on to LowWalletBalance.
     */
    public void checkEnterAmount() {
        Utils.hideKeyboard(getActContext());
        Double amount = 0.00;

        if (Utils.checkText(amountBox)) {
            amount = GeneralFunctions.parseDoubleValue(0.00, Utils.getText(amountBox));
        }

        boolean isValueEntered = Utils.checkText(amountBox) ? (amount > 0.00 ? true : Utils.setErrorFields(amountBox, correctDetailError)) : Utils.setErrorFields(amountBox, requiredFieldError);

        if (!isValueEntered) {
            return;
        }
        LowWalletBalance();
    }

    public void closeLoader() {
        if (loadingProgress.getVisibility() == View.VISIBLE) {
            this.loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the scroll view with a no-internet error view. This is reached only when an
     * inline-loader call gets an empty response.
     */
    public void generateErrorView() {
        closeLoader();
        generalFunc.generateErrorView(errorView, "", "LBL_NO_INTERNET_TXT");

        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {

            }
        });
    }

    /**
     * If neither radio is checked, searchType keeps its previous value.
     */
    void updateSearchTypeFromRadio() {
        if (radioRider.isChecked()) {
            searchType = "Rider";
        } else if (radioDriver.isChecked()) {
            searchType = "Driver";
        }
    }

    /**
     * showLoader true hands the loader to ExecuteWebServerUrl and keeps the page shown; false uses
     * the inline progress bar and turns an empty response into the error view.
     * skipDetailSearchLoad true sends only the base fields. isVerifyLoad switches the request type
     * to VerifyTransfer and adds the code and transfer id.
     */
    public void CreateWalletTransfer(boolean showLoader, boolean skipDetailSearchLoad, boolean isVerifyLoad) {

        // Clears an earlier error view so the content returns while this request runs.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }

        if (loadingProgress.getVisibility() != View.VISIBLE && !showLoader) {
            loadingProgress.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        final HashMap<String, String> parameters = new HashMap<>();
        if (isVerifyLoad == false) {
            parameters.put("type", "CreateWalletTransfer");
        } else {
            parameters.put("type", "VerifyTransfer");
            parameters.put("veri_code", this.verificationCode);
            parameters.put("iWalletTransferId", this.walletTransferId);
        }

        parameters.put("iMemberId", generalFunc.getMemberId());
        // UserType is always "Rider" in this request, whatever searchType holds.
        parameters.put("UserType", "Rider");

        // Search details are sent for Search, Transfer and VerifyTransfer calls, but not for the
        // initial load or a resend.
        if (skipDetailSearchLoad == false) {
            if (selectUserArea.getVisibility() == View.VISIBLE) {
                updateSearchTypeFromRadio();
                parameters.put("SearchType", searchType);
            } else {
                parameters.put("SearchType", searchType);
            }
            if (radioEmail.isChecked()) {
                parameters.put("eSearch", "Email");
                parameters.put("SearchValue", Utils.getText(emailBox));
            } else if (radioPhone.isChecked()) {
                parameters.put("eSearch", "Phone");
                parameters.put("SearchValue", Utils.getText(phoneBox));
            }

            parameters.put("action", searchAction);

            // The amount and recipient are sent only when amountBox has text. During a Search it
            // is empty because freshView cleared it; on Transfer and VerifyTransfer it still holds
            // the chosen amount.
            if (Utils.checkText(amountBox)) {
                parameters.put("fAmount", Utils.getText(amountBox));
                parameters.put("ToMemberId", toMemberId);
                parameters.put("ToUserType", toUserType);
            }
        }

        // A resend overrides action to "Transfer" and reuses the current walletTransferId. Because
        // resend passes skipDetailSearchLoad true, only these and the base fields are sent.
        if (isResendingCode == true) {
            parameters.put("action", "Transfer");
            parameters.put("iWalletTransferId", this.walletTransferId);
        }

        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(getActContext(), parameters);
        exeWebServer.setLoaderConfig(getActContext(), showLoader, generalFunc);
        exeWebServer.setDataResponseListener(new ExecuteWebServerUrl.SetDataResponse() {
            @Override
            public void setResponse(String responseString) {

                // On any non-empty response, the balance text is refreshed from
                // user_available_balance before step-specific handling.
                if (responseString != null && !responseString.equals("")) {
                    closeLoader();
                    scrollView.setVisibility(View.VISIBLE);
                    updateForwardUI();

                    String FinalAmount = generalFunc.getJsonValue("user_available_balance", responseString);

                    ((MTextView) findViewById(R.id.yourBalTxt)).setText(generalFunc.retrieveLangLBl("", "LBL_USER_BALANCE"));

                    ((MTextView) findViewById(R.id.walletamountTxt)).setText(generalFunc.convertNumberWithRTL(FinalAmount));

                    // A resend response carries a new transfer id, which replaces the old one.
                    if (isResendingCode == true) {
                        walletTransferId = generalFunc.getJsonValue("iWalletTransferId", responseString);
                        isResendingCode = false;
                    }

                    // Skipped for the initial load and for resends, so those calls only update the
                    // balance and the transfer id.
                    if (skipDetailSearchLoad == false) {
                        // Three cases: a VerifyTransfer whose message1 is the invalid-code label
                        // marks verificationBox; any other VerifyTransfer stores the response's
                        // message field as User_Profile and shows a result dialog; a plain
                        // Transfer stores the returned transfer id.
                        if (searchAction.equalsIgnoreCase("Transfer")) {
                            if (isVerifyLoad == true && generalFunc.getJsonValue("message1", responseString).equals("LBL_VERIFICATION_CODE_INVALID")) {
                                Utils.setErrorFields(verificationBox, "Verification code does not match");
                            } else if (isVerifyLoad == true) {
                                generalFunc.storeData("User_Profile", generalFunc.getJsonValue(Utils.message_str, responseString));

                                String msg = generalFunc.retrieveLangLBl("", generalFunc.getJsonValue("message1", responseString));
                                final GenerateAlertBox generateAlert = new GenerateAlertBox(getActContext());
                                generateAlert.setCancelable(false);
                                // The OK button of this dialog reloads the profile, refreshes the
                                // balance and resets the screen.
                                generateAlert.setBtnClickList(btn_id -> onAlertButtonClick(btn_id));

                                generateAlert.setContentMessage("", msg);
                                generateAlert.setPositiveBtn(generalFunc.retrieveLangLBl("", "LBL_BTN_OK_TXT"));

                                generateAlert.showAlertBox();

                            } else {
                                walletTransferId = generalFunc.getJsonValue("iWalletTransferId", responseString);
                            }
                        }
                        // eMemberFound "No" shows a not-found message and clears the email box.
                        // Otherwise the recipient fields and detail boxes are filled and the
                        // amount step opens.
                        if (searchAction.equalsIgnoreCase("Search")) {
                            if (generalFunc.getJsonValue("eMemberFound", responseString).equalsIgnoreCase("No")) {
                                generalFunc.showGeneralMessage("", generalFunc.retrieveLangLBl("", "LBL_USER_NOT_FOUND"));
                                emailBox.setText("");
                            } else {
                                JSONObject dataObj = generalFunc.getJsonObject("MemberDetail", responseString);
                                String vImage = generalFunc.getJsonValueStr("vImage", dataObj);
                                // An empty vImage loads null, so Picasso shows the no-picture
                                // image as placeholder and on error.
                                Picasso.with(getActContext())
                                        .load(Utils.checkText(vImage) ? vImage : null)
                                        .placeholder(R.mipmap.ic_no_pic_user)
                                        .error(R.mipmap.ic_no_pic_user)
                                        .into(userImgView);
                                toUserName = generalFunc.getJsonValueStr("Name", dataObj);
                                toMemberId = generalFunc.getJsonValueStr("ToMemberId", dataObj);
                                toUserType = generalFunc.getJsonValueStr("ToUserType", dataObj);
                                etEmailBox.setText(generalFunc.getJsonValueStr("vEmail", dataObj));
                                etPhoneBox.setText(generalFunc.getJsonValueStr("vPhone", dataObj));
                                etNameBox.setText(generalFunc.getJsonValueStr("Name", dataObj));
                                showAmountStep();
                            }
                        }
                    }
                } else {
                    // Only inline-loader calls show the error view on an empty response;
                    // dialog-loader calls leave the screen as it is.
                    if (!showLoader) {
                        generateErrorView();
                    }
                }
                isLoading = false;

            }

            // Button id 1, the dialog's positive OK, reloads the stored profile so balance and
            // currency match the finished transfer, then refreshes the balance and returns to
            // search.
            private void onAlertButtonClick(int btn_id) {
                if (btn_id == 1) {
                    userProfileJson = generalFunc.retrieveValue("User_Profile");
                    CreateWalletTransfer(false, true, false);
                    freshView();
                }
            }
        });
        exeWebServer.execute();
    }

    /**
     * Hides the search controls and shows the recipient card and amount card, with button2
     * relabelled as Pay.
     */
    private void showAmountStep() {
        selectUserArea.setVisibility(View.GONE);
        emailPhoneArea.setVisibility(View.GONE);
        emailArea.setVisibility(View.GONE);
        phoneArea.setVisibility(View.GONE);
        detailUserArea.setVisibility(View.VISIBLE);
        enterAmountArea.setVisibility(View.VISIBLE);
        button2.setText(generalFunc.retrieveLangLBl("", "LBL_PAY"));
    }

    /**
     * Checks the amount against the balance in the cached profile, not the last server response.
     * Currency code, symbol and commas are stripped first. For example, "$1,250.00" with symbol
     * "$" becomes "1250.00", or 1250.0; a pay amount of "1500" then shows the low-balance dialog
     * and stops. Any exception ends the method without a dialog.
     */
    public void LowWalletBalance() {

        try {
            String currencyCode = "";
            String currencySymbol = "";

            currencyCode = generalFunc.getJsonValue("vCurrencyPassenger", userProfileJson);
            currencySymbol = generalFunc.getJsonValue("CurrencySymbol", userProfileJson);

            String walletBal_str = generalFunc.convertNumberWithRTL(generalFunc.getJsonValue("user_available_balance", userProfileJson));
            walletBal_str = walletBal_str.replace(currencyCode, "");
            walletBal_str = walletBal_str.replace(currencySymbol, "");
            walletBal_str = walletBal_str.replace(",", "");
            walletBal_str = walletBal_str.replace(",", "");

            final double walletBalDouble = GeneralFunctions.parseDoubleValue(0.00, walletBal_str);

            String payAmount_str = generalFunc.convertNumberWithRTL(Utils.getText(amountBox));

            payAmount_str = payAmount_str.replace(currencyCode, "");
            payAmount_str = payAmount_str.replace(currencySymbol, "");
            payAmount_str = payAmount_str.replace(",", "");
            payAmount_str = payAmount_str.replace(",", "");

            double payAmount = 0.00;
            if (Utils.checkText(payAmount_str)) {
                payAmount = GeneralFunctions.parseDoubleValue(0.00, payAmount_str);
            }

            // A non-positive amount also reaches the confirmation, though checkEnterAmount has
            // already rejected it.
            if (payAmount > 0) {

                if (walletBalDouble < payAmount) {
                    final GenerateAlertBox generateAlertBox = new GenerateAlertBox(getActContext());

                    String message = generalFunc.retrieveLangLBl("", "LBL_LOW_WALLET_BALANCE_TXT");

                    // The label may hold HTML; it is converted to plain text, using the legacy
                    // flag on API 24 and later where that overload exists.
                    generateAlertBox.setContentMessage("", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(message).toString());

                    generateAlertBox.setPositiveBtn(generalFunc.retrieveLangLBl("Ok", "LBL_OK"));

                    generateAlertBox.showAlertBox();
                    return;
                }
                buildTransferPaymentMessage();
            } else {
                buildTransferPaymentMessage();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Splits the template on "####" into three parts and joins them with currency symbol plus
     * amount, then toUserName. For example, "Send #### to ####?" gives "Send " + symbol + amount +
     * " to " + toUserName + "?". The template must yield at least three parts.
     */
    public void buildTransferPaymentMessage() {
        GenerateAlertBox generateAlert = new GenerateAlertBox(getActContext());
        generateAlert.setCancelable(false);
        generateAlert.setBtnClickList(btn_id -> onTransferAlertClick(generateAlert, btn_id));

        String[] mess = confirmationMessage.split("####");
        String messg1 = mess[0];
        String messg2 = mess[1];
        String messg3 = mess[2];

        String transferMessage = messg1 + generalFunc.getJsonValue("CurrencySymbol", userProfileJson) + Utils.getText(amountBox) + messg2 + toUserName + messg3;

        generateAlert.setContentMessage("", transferMessage);

        generateAlert.setPositiveBtn(generalFunc.retrieveLangLBl("", "LBL_YES"));
        generateAlert.setNegativeBtn(generalFunc.retrieveLangLBl("", "LBL_NO"));
        generateAlert.showAlertBox();
    }

    /**
     * Button id 0 (No) only closes the dialog. Otherwise the screen moves to the verification step
     * and sends a Transfer request, whose response stores walletTransferId. searchAction must be
     * set before the call so the response goes down the Transfer branch.
     */
    private void onTransferAlertClick(GenerateAlertBox generateAlert, int btn_id) {
        if (btn_id == 0) {
            generateAlert.closeAlertBox();
        } else {
            generateAlert.closeAlertBox();
            enterAmountArea.setVisibility(View.GONE);
            transferAmountMessageArea.setVisibility(View.VISIBLE);
            transferAmountTxt.setText("You are transferring " + generalFunc.getJsonValue("CurrencySymbol", userProfileJson) + Utils.getText(amountBox));
            enterVerificationArea.setVisibility(View.VISIBLE);
            searchAction = "Transfer";
            button2.setText(generalFunc.retrieveLangLBl("Submit", "LBL_SUBMIT_TXT"));
            CreateWalletTransfer(true, false, false);
        }
    }

    /**
     * Leaves the activity only from the search step; from later steps it goes back one step.
     */
    @Override
    public void onBackPressed() {
        if (emailPhoneArea.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            updateBackwardUI();
        }

    }

    public Context getActContext() {
        return TransferWalletMoneyActivity.this;
    }

    /**
     * Shared handler for every clickable view. A new instance is made per view, but it holds no
     * state of its own.
     */
    public class setOnClickList implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // button2's action depends on the step: validate the search, validate the amount, or
            // submit the verification code.
            if (view.getId() == button2.getId()) {

                if (emailPhoneArea.getVisibility() == View.VISIBLE) {
                    checkValues();
                } else if (detailUserArea.getVisibility() == View.VISIBLE && enterAmountArea.getVisibility() == View.VISIBLE) {
                    checkEnterAmount();
                } else if (detailUserArea.getVisibility() == View.VISIBLE && transferAmountMessageArea.getVisibility() == View.VISIBLE) {
                    // The code only needs to be non-empty here; the server decides whether it
                    // matches.
                    boolean isValueEntered = Utils.checkText(verificationBox) ? true : Utils.setErrorFields(verificationBox, requiredFieldError);

                    if (!isValueEntered) {
                        return;
                    }

                    verificationCode = Utils.getText(verificationBox);
                    CreateWalletTransfer(true, false, true);
                }

            } else if (view.getId() == button3.getId()) {
                // Resend skips the search details, so the request carries only action "Transfer"
                // and the current transfer id.
                isResendingCode = true;
                searchAction = "Transfer";
                verificationBox.setText("");
                CreateWalletTransfer(true, true, false);
            }
            // This switch runs after the checks above for every click and handles the views with
            // fixed ids.
            switch (view.getId()) {
                case R.id.backImgView:
                    onBackPressed();
                    break;

                case R.id.viewTransactionsTxt:
                    new StartActProcess(getActContext()).startAct(MyWalletHistoryActivity.class);
                    break;

                // Each search radio shows its own field and hides the other.
                case R.id.radioEmail:
                    emailArea.setVisibility(View.VISIBLE);
                    phoneArea.setVisibility(View.GONE);
                    break;

                case R.id.radioPhone:
                    phoneArea.setVisibility(View.VISIBLE);
                    emailArea.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
