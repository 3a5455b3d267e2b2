/*
 * Lets the user pick an authenticator for a UAF registration ("Reg") or authentication ("Auth")
 * and reports the outcome to the ResultReceiver passed in the launching intent. onCreate reads the
 * operation type and receiver from the intent extras, then loadAuthenticators takes the grouped
 * candidates from UAFProcessor. When there is exactly one group, its entries go straight to
 * ASMRequester and no screen is drawn. Otherwise refreshLayout inflates the layout for the current
 * orientation and buildButtons makes one toggle button per group; a checked toggle carries its
 * chosen AuthenticatorInfo in a keyed tag, and collectSelections turns the checked toggles into a
 * RESULT_OK bundle of AAIDs. Every error path goes through finishWithError, which resets
 * ASMManager and UAFProcessor state, sends RESULT_CANCELED with a short error code and finishes
 * the activity.
 */
package com.priretec.fido.client.asm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.client.asm.process.ASMRequester;
import com.priretec.fido.client.process.UAFProcessor;
import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.BiometricAccuracyDescriptor;
import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.fido.uaf.metadata.MetadataService;
import com.priretec.fido.uaf.metadata.rgbPalletteEntry;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.MatchCriteria;
import com.priretec.fido.uaf.protocol.Policy;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.OPBaseActivity;
import com.dalleria.touchen.onepass.sdk.common.CustomDialogBuilder;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.touchen.onepass.sdk.m.OnePassException;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.dalleria.touchen.onepass.sdk.job.ServerConfig;
import com.dalleria.touchen.onepass.sdk.job.OnePassDataManager;
import com.dalleria.touchen.onepass.sdk.structs.AuthenticatorGroup;
import com.dalleria.touchen.onepass.sdk.structs.KeyStrings;
import com.dalleria.touchen.onepass.sdk.structs.AaidPolicy;

import java.util.ArrayList;

public class AsmListActivity extends OPBaseActivity implements View.OnClickListener {
    private static final String CLASS_NAME = "AsmListActivity";
    /**
     * Candidate authenticators from UAFProcessor.getSelected(): the outer index is a group, shown
     * as one button, and the inner array holds that group's entries. It stays null until
     * loadAuthenticators succeeds, and refreshLayout returns early while it is null.
     */
    private AuthenticatorInfo[][] arrAuthenticatorInfo;
    /**
     * Operation type read from the intent extras in onCreate. Only "Reg" and "Auth" are accepted
     * by the request branches; any other value raises UAFException(20). refreshLayout also uses it
     * to decide whether to replace the title text.
     */
    private String uafType;

    public static final String uiUAFAppID = "";
    public static final String uiUAFType = "";

    public static final String DATA = "DATA";
    public static final String ERRORCODE = "ERRORCODE";
    public static final String ERRORMSG = "ERRORMSG";
    /**
     * Bundle key under which collectSelections stores Activity.RESULT_OK next to the AAID list.
     */
    public static final String RESULT = "RESULT";

    /**
     * Toggle buttons in creation order, one per group that was laid out. buildButtons replaces the
     * whole list on each layout rebuild, and onDestroy sets it to null, which uncheckOthers
     * tolerates.
     */
    ArrayList<ToggleButton> listTypeButton;

    /**
     * Number of groups found by the last loadAuthenticators call. Being static, the value is
     * shared by every instance of this activity.
     */
    static int uiheaders;
    static final String HeaderPrefix = "Choice ";
    static ExpandableListView expListView;

    /**
     * Next free slot in arrSendAAID. Only addSendAaid moves it, by one per call.
     */
    private int indexSendAAID = 0;
    /**
     * True between onPause and onResume. While it is set, refreshLayout skips the rebuild, so a
     * configuration change that arrives while paused does not redraw the screen.
     */
    private boolean isPaused = false;

    /**
     * Taken from the intent extras in onCreate. Every success and error path sends through it
     * before finishing, so it must be non-null until the activity ends; onDestroy clears it.
     */
    private ResultReceiver mResultReceiver = null;

    /**
     * Sized in loadAuthenticators to the total number of entries across all groups. addSendAaid
     * fills it in order and getAaidAt reads it back by index.
     */
    private AuthenticatorInfo[] arrSendAAID;

    // 예외처리 시작
    private void finishWithError(short errorCode) {
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
        OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString("") + errorCode);

        // Shared ASM and UAF processor state is cleared before the cancel result goes out.
        // sendErrorResult then sends RESULT_CANCELED with the code and finishes the activity.
        ASMManager.reset();
        UAFProcessor.clearState();

        sendErrorResult(errorCode);

        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
    }

    private void refreshLayout() {

        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));

        // A rebuild while paused is skipped. onConfigurationChanged depends on this guard, and
        // onResume only clears the check states without redrawing.
        if ( isPaused ) {
            OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString("") + isPaused);
            OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
            return;
        }
        // Also reached after a failed loadAuthenticators, because the field is only assigned on
        // success; the error result has already been sent by then.
        if ( arrAuthenticatorInfo == null ){
            OnePassLogger.w(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
            OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
            return;
        }

        // Portrait and landscape use separate layout resources, and buildButtons also reads this
        // orientation to choose how many buttons fit in a row.
        final int currentOrientation = getResources().getConfiguration().orientation;
        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
            this.setContentView(ByteArrayUtil.getResourceId(OnePassException.decodeString(""),
                    MetadataService.decodeString(""), this));
        }else{
            this.setContentView(ByteArrayUtil.getResourceId(OnePassException.decodeString(""), MetadataService.decodeString(""), this));
        }

        this.setTheme(ByteArrayUtil.getResourceId(OnePassException.decodeString(""), MetadataService.decodeString(""), this));

        // This must run after setContentView, since buildButtons looks up its button container in
        // the layout that was just set. A rebuild creates fresh toggles, so any earlier check
        // state is lost.
        buildButtons(arrAuthenticatorInfo, currentOrientation);

        Button btnCancel = (Button) findViewById(ByteArrayUtil.getResourceId(OnePassException.decodeString(""), MetadataService.decodeString(""), this));
        Button btnViewMore = (Button) findViewById(ByteArrayUtil.getResourceId(OnePassException.decodeString(""), MetadataService.decodeString(""), this));

        // The cancel and view-more buttons may be missing from a layout variant, so listeners are
        // attached only to the ones that exist.
        if(btnCancel != null) {
            OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString("") + btnCancel.getId());
            btnCancel.setOnClickListener(this);
        }
        if(btnViewMore != null) {
            OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString("") + btnViewMore.getId());
            btnViewMore.setOnClickListener(this);
        }

        TextView tvTitle = (TextView) findViewById(ByteArrayUtil.getResourceId(OnePassException.decodeString(""), MetadataService.decodeString(""), this));
        if(tvTitle != null) {
            ByteArrayUtil.styleTextView(this, tvTitle, true);
            // For registration the layout's default title is kept; every other operation type gets
            // a replacement title resource.
            if( uafType.equals("Reg") == false){
                tvTitle.setText(ByteArrayUtil.getResourceId(OnePassException.decodeString(""), MetadataService.decodeString(""), this));
            }
        }

        TextView tvSubTitle = (TextView) findViewById(ByteArrayUtil.getResourceId(OnePassException.decodeString(""), MetadataService.decodeString(""), this));
        if(tvSubTitle != null)
            ByteArrayUtil.styleTextView(this, tvSubTitle, false);

        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
    }

    /**
     * Walks the toggles in order and, for each checked one, reads the AuthenticatorInfo stored
     * under the keyed tag, records it with addSendAaid and collects its AAID. Because checking a
     * toggle unchecks all others, the list normally holds at most one AAID.
     */
    private void collectSelections() throws UAFException {
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));

        Bundle bundle = getIntent().getExtras();
        String UAFAppID = bundle.getString("");
        ByteArrayUtil.getGeneratedAppId(OnePassException.decodeString(""));
        ByteArrayUtil.getManualAppId(MetadataService.decodeString(""));

        int selectedCount = 0;
        ArrayList<String> alAAID = new ArrayList<String>();
        for (int i = 0; i < listTypeButton.size(); i++) {
            ToggleButton tgbtn = listTypeButton.get(i);
            if( tgbtn.isChecked() )
            {
                AuthenticatorInfo ainfo = (AuthenticatorInfo) tgbtn.getTag(ByteArrayUtil.getResourceId(OnePassException.decodeString(""), MetadataService.decodeString(""), this));
                // A checked toggle with no stored info ends the activity with error 6012. Nothing
                // has been sent to the receiver before this point.
                if(ainfo==null){
                    OnePassLogger.e(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
                    finishWithError((short) 6012);
                    OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
                    return;
                }
                selectedCount++;
                OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString("") +ainfo.getAaid());

                // Registration and authentication are handled identically here. Any other type
                // throws UAFException(20), which the callers (onClick and submitSelection) route
                // to finishWithError.
                if(uafType.equals("Reg")){
                    addSendAaid(ainfo);

                    alAAID.add(ainfo.getAaid());
                }
                else if(uafType.equals("Auth"))
                {
                    addSendAaid(ainfo);

                    alAAID.add(ainfo.getAaid());
                }
                else
                {
                    OnePassLogger.e(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
                    throw new UAFException(20);
                }
            }
        }

        doNothing();

        // With nothing selected, a toast is shown and the activity stays open, so the user can
        // still pick a button.
        if( selectedCount <= 0 )
        {
            Toast.makeText(AsmListActivity.this, 
                    ByteArrayUtil.getResourceId(OnePassException.decodeString(""), MetadataService.decodeString(""), this),
                    Toast.LENGTH_SHORT).show();
            OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString("") + selectedCount);
            OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
        }
        else{
            // On success the bundle carries RESULT_OK and the AAID list, the receiver gets
            // RESULT_OK, and the activity finishes.
            Bundle resultBundle = new Bundle();
            resultBundle.putInt(RESULT, Activity.RESULT_OK);
            resultBundle.putStringArrayList(OnePassException.decodeString(""), alAAID);

            mResultReceiver.send(Activity.RESULT_OK, resultBundle);
            finish();
            OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
        }
    };

    /**
     * Dispatches on the clicked view. The first resource id confirms the current selection, the
     * second cancels the operation, and any ToggleButton is an authenticator pick.
     */
    public void onClick(View v)
    {
        int id = v.getId();

        OnePassLogger.i(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString("")+id);
        // If collectSelections throws, the exception's error code is narrowed to a short and
        // reported through finishWithError.
        if ( v.getId() == ByteArrayUtil.getResourceId(MetadataService.decodeString(""), OnePassException.decodeString(""), this))
        {
            OnePassLogger.i(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
            try {
                collectSelections();
            } catch (UAFException e) {
                e.printStackTrace();
                finishWithError((short)e.getErrorCode());
            }
        }
        else if ( v.getId() == ByteArrayUtil.getResourceId(MetadataService.decodeString(""), OnePassException.decodeString(""), this))
        {
            OnePassLogger.i(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));

            // In strict server mode the user must confirm before cancelling. Otherwise the
            // operation is cancelled at once with code 3.
            if( ServerConfig.isStrict() == true) {

                AlertDialog.Builder alertBox = new CustomDialogBuilder(this);
                String msg = getString(ByteArrayUtil.getResourceId(MetadataService.decodeString(""), OnePassException.decodeString(""), this));
                alertBox.setTitle(OnePassDataManager.getTitle(this)).setMessage(msg)
                        .setNegativeButton(getString(ByteArrayUtil.getResourceId(MetadataService.decodeString(""), OnePassException.decodeString(""), this)),  new DialogInterface.OnClickListener(){

                            // Declining only closes the dialog and leaves the authenticator list
                            // open.
                            public void onClick(DialogInterface dialog, int which) {
                                OnePassLogger.i(CLASS_NAME, DiscoveryData.decodeXor(""), DisplayPNGCharacteristicsDescriptor.decodeString(""));
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(ByteArrayUtil.getResourceId(MetadataService.decodeString(""), OnePassException.decodeString(""), AsmListActivity.this)), new DialogInterface.OnClickListener() {

                            // Confirming closes the dialog and ends the activity with cancel code
                            // 3.
                            public void onClick(DialogInterface dialog, int which) {
                                OnePassLogger.i(CLASS_NAME, BiometricAccuracyDescriptor.decodeString(""), SdkCodeException.decodeString(""));
                                dialog.dismiss();
                                finishWithError((short) 3);
                            }
                        });

                        alertBox.show();
            }
            else {
                finishWithError((short) 3);
            }
        }
        else if (v.getClass() == ToggleButton.class )
        {
            final ToggleButton tgbtn = (ToggleButton) v;
            final int k =  tgbtn.getId();
            boolean bState = tgbtn.isChecked();
            if ( bState == true)
            {
                // The untagged tag holds the AuthenticatorGroup set in buildButtons. The keyed
                // tag, set below, holds the single AuthenticatorInfo that was actually chosen.
                final AuthenticatorGroup items = (AuthenticatorGroup) tgbtn.getTag();
                final int n = items.getCount();
                // The toggle's own id (1000 plus its creation index) is excluded, so only this
                // toggle stays checked and every other toggle loses its stored choice.
                uncheckOthers(k);
                // A group with one entry is chosen without asking. The selection is submitted
                // right away only when OnePassDataManager reports loaded data; otherwise the
                // toggle stays checked until the confirm button is pressed.
                if ( n == 1) {
                    tgbtn.setTag(ByteArrayUtil.getResourceId(MetadataService.decodeString(""), OnePassException.decodeString(""), AsmListActivity.this), items.infoList.get(0));
                    if (OnePassDataManager.isLoaded()) {
                        submitSelection();
                    }
                }
                else
                {
                    // For several entries, each dialog line joins that entry's description and
                    // AAID. The line order matches infoList, which the item listener relies on
                    // when it maps "which" back to an entry.
                    String[] selections = new String[n];
                    for (int ii = 0; ii < selections.length; ii++) {
                        selections[ii] = items.getInfo(ii).getDescription() +
                                MetadataService.decodeString("") +
                                items.getInfo(ii).getAaid() +
                                OnePassException.decodeString("");
                    }
                    AlertDialog.Builder alertClick = new CustomDialogBuilder(AsmListActivity.this);
                    alertClick.setItems(selections, new DialogInterface.OnClickListener() {
                        // 사용자가 Authenticator를 선택하고 나서 호출이 된다.
                        public void onClick(DialogInterface dialog, int which) {
                            // "which" is the tapped line's index, so it selects the matching entry
                            // in infoList.
                            final AuthenticatorInfo selectedItem = items.infoList.get(which);

                            tgbtn.setTag(ByteArrayUtil.getResourceId(rgbPalletteEntry.unscramble(""), KeyStrings.decodeString(""), AsmListActivity.this), selectedItem);

                            if (OnePassDataManager.isLoaded()) {
                                submitSelection();
                            }

                        }
                    });

                    // Cancelling the dialog unchecks the toggle, so no toggle is left checked
                    // without a stored AuthenticatorInfo; such a toggle would trigger error 6012
                    // in collectSelections.
                    alertClick.setOnCancelListener( new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            tgbtn.setChecked(false);
                        }
                    });

                    // REFER Tap on Authenticator selection dialog's contents to proceed to the operation task.
                    alertClick.create();
                    alertClick.show();

                }

            }
            else
            {
                // Unchecking drops the stored choice, which keeps the keyed tag set only on
                // checked toggles.
                tgbtn.setTag(ByteArrayUtil.getResourceId(MetadataService.decodeString(""), OnePassException.decodeString(""), this), null);
            }
        }
        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));

        // Only portrait and landscape trigger a rebuild. The rebuild creates new toggles, so the
        // previous selection is not kept.
        int selfConfig = newConfig.orientation;
        if ((selfConfig == Configuration.ORIENTATION_LANDSCAPE)
                || (selfConfig == Configuration.ORIENTATION_PORTRAIT)) {
            refreshLayout();
        }
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // If there is any stuff that should always be done when this activity is created
        // (even if the authenticator list would not need to be screen drawn)
        // it must be put here, between the start and end comments.
        // ====================================================================
        super.onCreate(savedInstanceState);
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));

        // The operation type and the ResultReceiver both come from the intent extras. getExtras()
        // must return a bundle here, or the getString call throws a NullPointerException.
        Bundle bundle = getIntent().getExtras();
        uafType = bundle.getString("");
        mResultReceiver = getIntent().getParcelableExtra(OnePassException.decodeString(""));

        // ====================================================================

        if (loadAuthenticators() == 1)
        {
            // The authentication operation can be directed to the sole
            // available matching authenticator without interrupting the user
            // with this activity.
            new String(MetadataService.decodeString(""));
            // loadAuthenticators returns the group count, or -1 after it has already reported an
            // error. With exactly one group, no list is drawn. Any other count, including -1,
            // falls to refreshLayout, which returns at its null check in the -1 case.
            final AuthenticatorInfo[] soleChoice = arrAuthenticatorInfo[0];
            try {
                // Every entry of the single group is requested in turn. Example: if that group
                // holds two entries, two ASM requests are issued.
                processInfos(soleChoice);
            } catch (UAFException e) {
                OnePassLogger.e(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString("") + e.getMessage());
                // The exception's error code is narrowed to a short before it is reported.
                finishWithError((short)e.getErrorCode());
            }
            OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
        }
        else
        {
            // Draw the screen normally using the loaded authenticator list.
            refreshLayout();
            OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));

        // After these references are dropped, uncheckOthers returns early on the null list, and
        // any later result send would find no receiver.
        if(listTypeButton != null){
            listTypeButton = null;
        }

        if (mResultReceiver != null)
        {
            mResultReceiver = null;
        }

        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
    }

    @Override
    protected void onPause() {
        super.onPause();

        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
        // Blocks refreshLayout until onResume clears the flag.
        isPaused = true;
        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
    }

    @Override
    protected void onResume() {
        super.onResume();

        //액티비티가 visible될 때 모든 버튼 체크 상태를 unchecked상태로 만든다.

        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
        // Toggle ids start at 1000, so -1 matches none of them, and every toggle is unchecked and
        // loses its stored choice each time the activity becomes visible. isPaused is cleared only
        // afterwards.
        uncheckOthers(-1);
        isPaused = false;
        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
    }

    @Override
    protected void onStop(){
        super.onStop();
    }


    /**
     * This base-class hook always reports cancel code 3 through finishWithError, which also sends
     * the result and finishes the activity.
     */
    @Override
    public void onFinishing() {
        super.onFinishing();

        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""),OnePassException.decodeString(""));

        finishWithError((short) 3);

        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""),OnePassException.decodeString(""));
    }

    /**
     * Records each entry of one group in arrSendAAID and sends it to ASMRequester as a
     * registration or authentication request, using the app id read from the extras.
     */
    private void processInfos(AuthenticatorInfo[] infos) throws UAFException {
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));

        Bundle bundle = getIntent().getExtras();
        String UAFAppID = bundle.getString("");
        ByteArrayUtil.getGeneratedAppId(OnePassException.decodeString(""));
        ByteArrayUtil.getManualAppId(MetadataService.decodeString(""));

        for (AuthenticatorInfo ainfo : infos) {
            if (infos == null) {
                finishWithError((short) 3);
                OnePassLogger.w(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
                OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
                return;
            }

            // An unsupported type throws on the first entry it reaches, so no request is sent for
            // that entry or for any entry after it.
            if (uafType.equals("Reg")) {
                addSendAaid(ainfo);

                ASMRequester.requestRegistration(this, UAFAppID,ainfo);
            } else if (uafType.equals("Auth")) {
                addSendAaid(ainfo);

                ASMRequester.requestAuthentication(this, UAFAppID, ainfo);
            } else {
                OnePassLogger.e(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
                OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
                throw new UAFException(20);
            }
        }

        doNothing();

        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
    }

    /**
     * Wraps collectSelections so that a UAFException ends the activity through finishWithError
     * instead of reaching the dialog or click callers.
     */
    private void submitSelection() {
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
        OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
        try {
            collectSelections();
        } catch (UAFException e) {
            finishWithError((short)e.getErrorCode());
            OnePassLogger.e(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
    }

    /**
     * Searches every group for entries whose AAID matches the argument, ignoring case, and
     * requests each match with the app id from the extras. A null or empty AAID ends the activity
     * with error 3.
     */
    private void processAaid(String aaid) throws UAFException {
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));

        Bundle bundle = getIntent().getExtras();
        String UAFAppID = bundle.getString("");
        ByteArrayUtil.getGeneratedAppId(OnePassException.decodeString(""));
        ByteArrayUtil.getManualAppId(MetadataService.decodeString(""));

        if( aaid == null || aaid.isEmpty()) {
            OnePassLogger.e(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
            finishWithError((short) 3);
            OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
            return;
        }

        for (AuthenticatorInfo[] infos : arrAuthenticatorInfo)
            for (AuthenticatorInfo ainfo : infos) {
                // Null slots in a group are skipped before getAaid is called on them.
                if (ainfo == null)
                    continue;

                // Every matching entry is requested, so an AAID that appears in several groups
                // produces several requests. If nothing matches, no request and no result are
                // sent.
                if (ainfo.getAaid().equalsIgnoreCase(aaid)) {
                    if (uafType.equals("Reg")) {
                        addSendAaid(ainfo);

                        ASMRequester.requestRegistration(this, UAFAppID, ainfo);
                    } else if (uafType.equals("Auth")) {
                        addSendAaid(ainfo);

                        ASMRequester.requestAuthentication(this, UAFAppID, ainfo);
                    } else {
                        OnePassLogger.e(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
                        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
                        throw new UAFException(20);
                    }
                }
            }

        doNothing();

        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
    }

    // SendError
    private void sendErrorResult(short errorCode) {
        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
        OnePassLogger.i(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString("") + errorCode);

        // The bundle carries the operation type and the error code under literal keys. It is sent
        // as RESULT_CANCELED, and then the activity finishes.
        Bundle resultBundle = new Bundle();
        resultBundle.putString("UAFIntentType", uafType);
        resultBundle.putShort("errorCode", errorCode);
        mResultReceiver.send(Activity.RESULT_CANCELED, resultBundle);
        finish();
        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
    }

    private void sendResult(Bundle resultBundle) {
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
        OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString("") + resultBundle);

        // Forwards the caller's bundle unchanged under RESULT_CANCELED and finishes the activity.
        mResultReceiver.send(Activity.RESULT_CANCELED, resultBundle);
        finish();
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
    }
    // SendError

    private int loadAuthenticators() {
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));

        // The static count is reset first, so every failure path leaves it at zero.
        uiheaders = 0;

        // With a non-empty selection, the groups are stored and counted, and arrSendAAID is sized
        // to hold all their entries. Example: groups of 2 and 3 entries give uiheaders 2 and an
        // array of length 5.
        if ((UAFProcessor.getSelected() != null) && (UAFProcessor.getSelected().length != 0)) {
            this.arrAuthenticatorInfo = UAFProcessor.getSelected();
            uiheaders = arrAuthenticatorInfo.length;

            int subCount = 0;
            for( AuthenticatorInfo[] tmpArr : arrAuthenticatorInfo )
            {
                // Every slot is counted, null entries included, so the array length equals the sum
                // of the inner array lengths.
                for ( AuthenticatorInfo item : tmpArr ) {
                    subCount++;
                }
            }

            arrSendAAID = new AuthenticatorInfo[subCount];

            OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString("") + uiheaders);
            OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
            return uiheaders;
        }

        // With no selection, a registration whose policy has at least one match criterion fails
        // with error 8. Every other case falls through to error 5. Both paths return -1 after the
        // result has been sent.
        if( uafType.equals("Reg") )
        {
            RegistrationRequest req = UAFProcessor.getRegistrationRequest();
            if( req != null )
            {
                Policy poli = req.getPolicy();
                if( poli != null )
                {
                    ArrayList<MatchCriteria> alMcriteria = poli.getMatchCriteria();
                    if( alMcriteria != null && alMcriteria.size() > 0 )
                    {
                        OnePassLogger.e(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
                        finishWithError((short) 8);
                        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
                        return -1;
                    }
                }
            }
        }

        //정상 경로라면 이곳으로 넘어오지 말아야 한다.

        finishWithError((short) 5);
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));

        return -1;
    }

    /**
     * Builds one toggle button per authenticator group and lays the buttons
     * out in rows; landscape allows more buttons per row than portrait.
     *
     * Parameters:
     * arr                 the authenticator groups to show.
     * currentOrientation  the current screen orientation.
     */
    // 인증기 리스트 유저인터페이스 영역 #시작
    public void buildButtons(AuthenticatorInfo[][] arr, int currentOrientation) {
        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
        OnePassLogger.i(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString("") + currentOrientation);

        // n is the most buttons per row: 4 in portrait and 8 in landscape.
        int n = 4;
        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
            n = 8;
        }

        listTypeButton = new ArrayList<ToggleButton>();

        // Container in the current content view that receives one inflated table per row.
        LinearLayout lltemp = (LinearLayout) findViewById(ByteArrayUtil.getResourceId(MetadataService.decodeString(""), OnePassException.decodeString(""), this));
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(MetadataService.decodeString(""));

        // The AaidPolicy from OnePassDataManager is reused across calls: it is cleared, refilled
        // from the given groups, and then read one group at a time. A null policy ends the
        // activity with error 6082.
        AaidPolicy aliasList = OnePassDataManager.getCriteria();

        if(aliasList==null){
            OnePassLogger.e(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));

            finishWithError((short) 6082);

            OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
            return;
        }

        OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));

        aliasList.clear();
        for(AuthenticatorInfo[] sub_infos : arr) {
            for (AuthenticatorInfo ainfo : sub_infos) {
                // A null entry is only logged; it is still passed to add.
                if (ainfo == null)
                    OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));

                aliasList.add(ainfo);
            }
        }

        OnePassLogger.i(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));

        int totCount = aliasList.getCount();

        // An empty count ends the activity with error 5 before any row is inflated.
        if ( totCount <= 0 )
        {
            OnePassLogger.e(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
            finishWithError((short) 5);
            OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
            return;
        }

        int nRow = 1;
        int nCol1 = totCount;

        // Spreads the buttons over the fewest rows that fit n per row, then balances the columns.
        // Example: 10 buttons in portrait give 10/4 = 2 rows, raised to 3 because of the
        // remainder; columns are 10/3 = 3, raised to 4. 3 buttons give 3/4 = 0, so one row of 3.
        if ( (nRow = totCount / n) > 0){
            if ( totCount % n != 0 )
                nRow = nRow + 1;
            nCol1 = totCount/nRow;
            if ( totCount % nRow != 0 )
                nCol1 = nCol1 + 1;
        } else {
            nRow = 1;
            nCol1 = totCount;
        }
        // Rewinds the policy's group cursor so that nextGroup starts again from the first group.
        aliasList.rewind();

        int aidx = 0;
        int loopRow = 0;
        while(loopRow++ < nRow)
        {
            LinearLayout aTable = (LinearLayout) layoutInflater.inflate(ByteArrayUtil.getResourceId(OnePassException.decodeString(""), MetadataService.decodeString(""), this), null);
            LinearLayout aRow = (LinearLayout) aTable.findViewById(ByteArrayUtil.getResourceId(OnePassException.decodeString(""), MetadataService.decodeString(""), this));

            int loopColumn = 0;
            while( loopColumn++ < nCol1)
            {
                View convertView = (View)layoutInflater.inflate(ByteArrayUtil.getResourceId(OnePassException.decodeString(""), MetadataService.decodeString(""), this), null);

                ToggleButton buttonview = (ToggleButton) convertView.findViewById(ByteArrayUtil.getResourceId(OnePassException.decodeString(""), MetadataService.decodeString(""), this));
                // A null group is logged and gets no button, so aidx does not advance and the next
                // row's width is computed from the buttons actually placed.
                AuthenticatorGroup items = aliasList.nextGroup();
                if ( items == null )
                    OnePassLogger.w(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
                else {
                    // The group supplies the background drawable, and the texts are blanked for
                    // both states so that only the image shows.
                    buttonview.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), items.drawableId, null));
                    buttonview.setText("");
                    buttonview.setTextOff("");
                    buttonview.setTextOn("");
                    // The untagged tag carries the whole group, which onClick reads when this
                    // toggle is checked.
                    buttonview.setTag(items);

                    // Ids run from 1000 upward in creation order. uncheckOthers compares against
                    // these ids, and onResume's -1 never matches one.
                    buttonview.setId(aidx + 1000);

                    aRow.addView(convertView);
                    listTypeButton.add(buttonview);
                    aidx++;

                    buttonview.setOnClickListener(this);
                }
            }

            // 남은 버튼 수로 다음 row의 column 수를 정한다.
            nCol1 = totCount - aidx;
            // Recomputes the column count from the buttons still to place. Continuing the
            // 10-button example: after rows of 4 and 4, 2 remain; 2/4 = 0, so the last row has 2
            // columns. A remainder of n or more keeps the balanced width of 4.
            if ( nCol1 / n > 0)
            {
                nCol1 = totCount / nRow;
                if (totCount % nRow != 0)
                    nCol1 = nCol1 + 1;
            }
            // Each finished row table is appended to the container in order.
            lltemp.addView(aTable);
        }
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
    }

    private void uncheckOthers(int exception)
    {
        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
        OnePassLogger.i(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));

        // The list is null before the first buildButtons call and after onDestroy.
        if(listTypeButton == null){
            OnePassLogger.w(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
            OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
            return;
        }

        // Every toggle whose id differs from the argument is unchecked and its keyed choice is
        // cleared; the toggle with that id keeps its state.
        for (int i = 0; i < listTypeButton.size(); i++) {
            ToggleButton tgbtn = listTypeButton.get(i);
            if(tgbtn.getId() != exception){
                tgbtn.setChecked(false);
                tgbtn.setTag(ByteArrayUtil.getResourceId(MetadataService.decodeString(""), OnePassException.decodeString(""), this), null);
            }
        }
        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
    }
    // 인증기 리스트 유저인터페이스 영역 #끝

    private String getAaidAt(int selectedOneComboId)
    {
        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
        OnePassLogger.i(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
        // Bit 0x4000 is tested before 0x2000, and the index is the value minus the matched flag.
        // Example: 0x4002 gives 2 and 0x2001 gives 1; a value with neither bit gives -1. With both
        // bits set, 0x4000 wins: 0x6001 gives 0x2001, or 8193.
        int flag = 16384;
        int selectedIndex;

        // 0x4000 또는 0x2000 플래그를 뺀 값이 인덱스가 된다.
        if( (selectedOneComboId & 0x4000) != 16384 ) {
            flag = 8192;
            if( (selectedOneComboId & 0x2000) != 8192 ) {
                selectedIndex = -1;
            } else {
                selectedIndex = selectedOneComboId - flag;
            }
        } else {
            selectedIndex = selectedOneComboId - flag;
        }

        String selectedAAID = "";
        // An index that is negative, out of range, or points at a null slot yields the empty
        // string instead of an AAID.
        if( selectedIndex >= 0 && arrSendAAID.length > selectedIndex) {
            if (arrSendAAID[selectedIndex] != null) {
                selectedAAID = arrSendAAID[selectedIndex].getAaid();
            }
        }

        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
        return selectedAAID;
    }

    private void addSendAaid(AuthenticatorInfo ainfo)
    {
        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));

        // Writes and then advances. The total number of calls must stay within the length set in
        // loadAuthenticators, or the write throws ArrayIndexOutOfBoundsException.
        arrSendAAID[indexSendAAID++] = ainfo;

        OnePassLogger.d(CLASS_NAME, MetadataService.decodeString(""), OnePassException.decodeString(""));
    }

    private void doNothing()
    {

    }

    private String getCallerName(Activity invoker)
    {
        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));

        // Uses the invoker's flattened component name, and falls back to this app's package name
        // when the invoker or its component is null.
        String callerName = invoker!=null&&invoker.getComponentName()!=null? invoker.getComponentName().flattenToString(): getPackageName();

        OnePassLogger.d(CLASS_NAME, OnePassException.decodeString(""), MetadataService.decodeString(""));
        return callerName;
    }
}
