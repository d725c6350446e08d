/*
 * Connects a Qt Android activity to in-app billing, Dropbox and sharing, and hands every result
 * back to native code through static native callbacks. onCreate builds the billing helper mHelper
 * and the Dropbox client mDBApi, so it must run before any other call. Billing goes from
 * onIabSetup to onQueryInventory or onIabPurchase; purchase results come back through
 * onActivityResult to mPurchaseFinishedListener. Those paths and onIabConsume share the cached
 * inventory fInventory. Dropbox linking starts in dbxLink and finishes in onResume, which stores
 * the token that the next onCreate reuses. Static helpers reach the activity through fInstance.
 */
package com.galmevik.mestrenova;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.galmevik.android.util.IabException;
import com.galmevik.android.util.IabHelper;
import com.galmevik.android.util.IabResult;
import com.galmevik.android.util.Inventory;
import com.galmevik.android.util.Purchase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.qtproject.qt5.android.bindings.QtActivity;

public class MestReNovaActivity extends QtActivity implements Serializable {
    /**
     * Set by the constructor to the newest instance; the static getPathFromIntent and toast use it
     * for the content resolver, cache directory and UI thread, so an instance must exist before
     * they are called.
     */
    private static MestReNovaActivity      fInstance;
    /**
     * Request code passed to launchPurchaseFlow and matched in onActivityResult to route purchase
     * results to the helper.
     */
    static final int IABPURCHASEREQUEST = 10001;
    static final int DROPBOXREQUEST = 10002;
    /**
     * Content-provider column read together with DISPLAY_NAME to get a filesystem path for a
     * content URI.
     */
    private static final String OPENABLE_PROJECTION_DATA          = "_data";
    /**
     * Filled by onIabPurchase's inventory query; it stays null until that query first succeeds.
     * The purchase listener adds to it and onIabConsume reads and erases from it.
     */
    static Inventory  fInventory;
    
 // Android  fields
    static final String TAG = "MestReNova";
    
    // The helper object
    static IabHelper mHelper;
    /**
     * Stays false until onCreate asks native code, so messages logged before that are dropped.
     */
    private static boolean     fDebug            = false;
    private static void debugLog(String aLog) {
        if (fDebug)
            Log.d(TAG, aLog);
    }
    
 // Dropbox fields
    final Context context = this;
    final static private String DBX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
    final static private String DBX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    /**
     * Preferences file and key that hold the Dropbox OAuth2 access token between runs.
     */
    private static final String DBX_PREFS = "Dropbox";
    private static final String DBX_PREFS_KEY = "AccessKey";
    private DropboxAPI<AndroidAuthSession> mDBApi;
    /**
     * Set by dbxLink just before leaving for authentication; onResume clears it so the link result
     * is reported only once.
     */
    public boolean mWaitAuthDbx = false;
    
    public MestReNovaActivity()
    {
        fInstance=this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read first so the debug logs that follow and the helper's own logging follow the native
        // setting.
        fDebug = isDebugJNI();
        debugLog("Debug value "+fDebug);
        
        PackageInfo pInfo = getPackageInfo();
        if (pInfo != null)
            debugLog(pInfo.toString());

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        debugLog("Creating IAB helper.");
        // The helper is only constructed here; onIabSetup must run before any inventory query or
        // purchase.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(fDebug, TAG);
        // Reuse the stored access key, if any
        SharedPreferences prefs = getSharedPreferences(DBX_PREFS, Context.MODE_PRIVATE);
        // Null if no link was ever completed, and then the session starts unlinked.
        String secret = prefs.getString(DBX_PREFS_KEY, null);

        AppKeyPair appKeys = new AppKeyPair(DBX_APP_KEY, DBX_APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeys, Session.AccessType.DROPBOX);
        // A stored token restores a linked session without showing authentication again.
        if (secret != null) {
            session.setOAuth2AccessToken(secret);
        }

        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        debugLog("Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            // Nulling the helper makes callbacks that arrive later take their error branches
            // instead of using a disposed helper.
            mHelper = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onAboutToPauseJNI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only true after dbxLink started authentication; coming back from the authentication
        // screen resumes this activity.
        if (mWaitAuthDbx)
        {
            mWaitAuthDbx = false;
            if (mDBApi.getSession().authenticationSuccessful())
            {
                try {
                    // Authentication must be finished before the access token can be read.
                    mDBApi.getSession().finishAuthentication();
                    String accessToken = mDBApi.getSession().getOAuth2AccessToken();

                    SharedPreferences prefs = getSharedPreferences(DBX_PREFS, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(DBX_PREFS_KEY, accessToken);
                    // commit writes synchronously, so the token is stored before native code hears
                    // that the link succeeded.
                    editor.commit();
                    onDropboxLinkedJNI(true);
                } catch (IllegalStateException e) {
                    Log.i("DbAuthLog", "Error authenticating", e);
                    onDropboxLinkedJNI(false);
                }
            }
            else 
            {
                onDropboxLinkedJNI(false);
            }
        }
        // Native code is told about the resume on every call, after any Dropbox result has been
        // reported.
        onAboutToResumeJNI();
    }

    @Override
    public void onStop() {
        super.onStop();
        onAboutToStopJNI();
    }
    
    @Override
    protected void onNewIntent(Intent aIntent){
        super.onNewIntent(aIntent);
        debugLog("onNewIntent");
        // Hands native code the path or URI of the new intent's document, or an empty string if
        // none can be found.
        onNewIntentUriJNI(getPathFromIntent(aIntent));
    }

    public void onIabSetup()
    {
        debugLog("Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        
            @Override
            public void onIabSetupFinished(IabResult result) {
                debugLog("Setup finished.");
                // If the helper was disposed while setup ran, an error result replaces the real
                // one.
                result = mHelper != null ? result : new IabResult(-1008, "IabHelper Start setup fails");
                onIabSetupFinishedJNI(result);
            }
        });
    }
    
    /**
     * Same extraction as getPathFromIntent, applied to the intent that started the activity.
     */
    public String getIntentUri(){
        return getPathFromIntent(getIntent());
    }
    
    public void onQueryInventory()
    {
        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
             debugLog("Query inventory finished.");
    
             // Have we been disposed of in the meantime? If so, report an error.
             if (mHelper == null) result = new IabResult(-1008, "IabHelper Start inventary fails");
    
             debugLog("Query inventory was successful.");
             
             // Report to the C++ function
             onQueryInventoryFinishedJNI(result,inventory);
            }
        });
    }
    
    /**
     * Refreshes the cached inventory on each call. An item already owned is reported as OK with
     * its existing purchase and no purchase flow. Otherwise the flow starts and its result arrives
     * later through onActivityResult and mPurchaseFinishedListener.
     */
    public void onIabPurchase(final String aProduct)
    {
        debugLog("Purchase : "+aProduct);
        // Without a helper the error is reported and nothing else happens.
        if (mHelper == null){
            onIabPurchaseFinishedJNI(new IabResult(-1008, "onIabPurchaseFinished fails"), null);
        }
        else{
            try{
                fInventory = mHelper.queryInventory(false, null,null);
            }
            catch (IabException e){
                // The exception's own result is reported, and fInventory keeps its earlier value
                // because the assignment never happened.
                onIabPurchaseFinishedJNI(e.getResult(), null);
                return;
            }
            Purchase p = fInventory.getPurchase(aProduct);
            if (p != null) {
                debugLog( "User already has product");
                onIabPurchaseFinishedJNI(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK,"Item already owned"), p);
            }
            else{
                debugLog( "User does not own product");
                String ourPayload = getPayload();
                // The payload from native code is stored with the purchase and checked later by
                // verifyDeveloperPayload.
                mHelper.launchPurchaseFlow(this, aProduct,"inapp",IABPURCHASEREQUEST, mPurchaseFinishedListener, ourPayload);
            }
        }
    }
    
    public void onIabConsume(final String aProduct)
    {
         debugLog("onIabConsume "+aProduct);
         if (mHelper!=null)
         {
             // Reads the inventory cached by the last onIabPurchase; before any, no purchase is
             // found. If mHelper is null, nothing is reported at all.
             Purchase p = fInventory != null ? fInventory.getPurchase(aProduct) : null;
             if (p!=null)
             {
                 debugLog("onIabConsume purchase found. "+p);
                 try{
                     mHelper.consume(p);
                     // Success is reported before the cached purchase is erased, so the cache
                     // changes only after a consume that did not throw.
                     onIabConsumeFinishedJNI(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK,"Ok"));
                     fInventory.erasePurchase(aProduct);
                 }
                 catch (IabException e){
                     onIabConsumeFinishedJNI(e.getResult());
                 }
             }
             else {
                 onIabConsumeFinishedJNI(new IabResult(-1008,"Unable to find purchase"));
             }
         }
    }
    
    /**
     * Passed to launchPurchaseFlow in onIabPurchase; it checks the result, updates the cache and
     * reports to native code.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            debugLog("Purchase finished: " + result + ", purchase: " + purchase);
            
            // Have we been disposed of in the meantime? If so, report an error.
            if (mHelper == null) result = new IabResult(-1008, "onIabPurchaseFinished fails");
            
            // A success becomes an error if the payload check fails; a failed result is passed on
            // unchanged with whatever purchase came with it.
            if (result.isSuccess()) {
                // Check developer payload match for extra security
                if (verifyDeveloperPayload(purchase)) {
                    // we have a valid purchase!
                    debugLog("Purchase successful.");
                    // Adding to the cache lets onIabConsume find the new purchase without another
                    // inventory query.
                    fInventory.addPurchase(purchase);
                }
                else{
                    result = new IabResult(-1008, "Error purchasing. Authenticity verification failed.");
                }
            }
            
            // Report to the C++ function
            onIabPurchaseFinishedJNI(result,purchase);
        }
    };
    
    /**
     * Returns true only if the purchase's stored payload equals the current native payload
     * exactly; a null purchase gives false.
     */
    static boolean verifyDeveloperPayload(Purchase purchase) {
        if (purchase == null)
            return false;
        String developerPayload = purchase.getDeveloperPayload();
        String devPayload = getPayload();
        return developerPayload.equals(devPayload);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (requestCode == IABPURCHASEREQUEST) {
            debugLog( "onActivityResult(" + requestCode + "," + resultCode + "," + data );
            // A false return means the helper did not claim this result, so it goes to the
            // superclass.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by IABUtil, should be handled by parent
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                debugLog("onActivityResult handled by IABUtil.");
            }
        }
        else if (requestCode == DROPBOXREQUEST)
        {
            // Only logged; the Dropbox link is completed in onResume.
            debugLog( "Dropbox onActivityResult");
        }
    }
    
    public boolean dbxIsLinked()
    {
        debugLog("Dropbox linked"+mDBApi.getSession().isLinked());
        return mDBApi.getSession().isLinked();
    }
    
    /**
     * Returns true whenever it returns at all; a failed download surfaces as a thrown
     * DropboxException or IOException instead.
     */
    public boolean dbxDownloadFile(String aDbxPath, String aDestPath) throws DropboxException,IOException
    {
        File tmpFile = new File(aDestPath);

        // Creates or overwrites the file at aDestPath, and closes it whether or not the download
        // succeeds.
        try (FileOutputStream out = new FileOutputStream(tmpFile)) {
            mDBApi.getFile(aDbxPath, null, out, null);
        }
        
        return true;
    }
    
    public String dbxEntries(String aRemotePath) throws DropboxException,JSONException
    {
        JSONArray jsonArr = new JSONArray();
        // Child entries are listed from the returned entry's contents; a null entry yields the
        // string "[]".
        Entry rootEntry = mDBApi.metadata(aRemotePath, -1, null, true, null);
        if (rootEntry!=null)
        {
            // Modification times are written in UTC to the minute, with a literal T between date
            // and time and a trailing Z.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            for (Entry e : rootEntry.contents)
            {
                JSONObject jObj = new JSONObject();
                jObj.put("fileName",e.fileName());
                jObj.put("isDir",e.isDir);
                jObj.put("bytes",e.bytes);
                jObj.put("size",e.size);
                // Replaces the numeric bytes value put above, so the JSON carries bytes as a
                // string.
                jObj.put("bytes",String.valueOf(e.bytes));
                jObj.put("path",e.path);
                // Converts the API's modified text into a Date before it is reformatted.
                Date modDate = RESTUtility.parseDate(e.modified);
                String isoDate = df.format(modDate);
                jObj.put("modified", isoDate );
                jsonArr.put(jObj);
            }
        }
        
        return jsonArr.toString();
    }
    
    /**
     * If the session is already linked, success is reported at once; otherwise the result is
     * reported from onResume after authentication.
     */
    public void dbxLink() {
        debugLog("Dropbox linking");
        if (!mDBApi.getSession().isLinked()) {
            mWaitAuthDbx = true;
            mDBApi.getSession().startOAuth2Authentication(this);
        }
        else {
            onDropboxLinkedJNI(true);
        }
    }
    
    /**
     * No native callback follows an unlink.
     */
    public void dbxUnlink() {
        debugLog("Dropbox unlinking");
        if (mDBApi.getSession().isLinked())
            mDBApi.getSession().unlink();
    }


    /**
     * Wraps the local file in a content URI and offers it through a chooser. The read-permission
     * flag lets the receiving app open that URI.
     */
    public void onShare(String aFilePath, String aType) {
        File tmpFile = new File(aFilePath);
        Uri contentUri = FileProvider.getUriForFile("com.galmevik.mestrenova", tmpFile);        
        
        debugLog(contentUri.toString());

        Intent sendIntent = new Intent();
        
        // These extras name this package and activity as the caller of the share.
        sendIntent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", getPackageName());
        sendIntent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", getComponentName ());  
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        sendIntent.setAction(Intent.ACTION_SEND);
        
        sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // setType alone would clear the data, so both are set together.
        sendIntent.setDataAndType(contentUri, aType);
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getText(R.string.mn_share_title) );
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getText(R.string.mn_share_string) );
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
    }

    /**
     * Implemented in native code; each callback passes a result or lifecycle event back to it.
     */
    private static native boolean isDebugJNI();
    private static native String getPayload();
    private static native void onQueryInventoryFinishedJNI(IabResult aResult,Inventory aInventory);
    private static native void onIabConsumeFinishedJNI(IabResult aResult);
    private static native void onIabPurchaseFinishedJNI(IabResult aResult,Purchase aInfo);
    private static native void onIabSetupFinishedJNI(IabResult aResult);
    private static native void onAboutToPauseJNI();
    private static native void onAboutToResumeJNI();   
    private static native void onAboutToStopJNI();  
    private static native void onDropboxLinkedJNI(boolean linked);
    private static native void onNewIntentUriJNI(String aPath);
    
    /**
     * Returns null if the package lookup fails; the version details are logged only on success.
     */
    public PackageInfo getPackageInfo()
    {
        PackageInfo pi=null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            debugLog(pi.packageName+" "+pi.versionName+" "+pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,e.getMessage());
        }
        return pi;
    }
    
    /**
     * Converts an Intent into a String
     * 
     * @param aIntent
     * @return Path from Intent or empty if given null 
     */
    public static String getPathFromIntent(Intent aIntent) {
        String lResult = "";

        if (aIntent != null) {
            debugLog("MnovaIntent "+aIntent.getAction ());
            String lType = aIntent.getType();
            Uri lUri = aIntent.getData();
            
            if (lUri==null)
                lUri = aIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            
            debugLog("uri "+lUri);
            debugLog("type "+lType);
            if (lUri!=null) 
            {    
                debugLog(lUri.toString());
                String lScheme = lUri.getScheme();
                debugLog("scheme "+lScheme);
                if (lScheme.equals(ContentResolver.SCHEME_FILE)) {
                    lResult = Uri.decode(lUri.toString());
                } else if (lScheme.equals(ContentResolver.SCHEME_CONTENT)) {
                    debugLog("MnovaIntent " + lScheme);
                    Cursor cursor = fInstance.getContentResolver().query(lUri, null, null,
                                    null, null);
                    
                    // A null or empty cursor leaves the result as "".
                    if (cursor != null && cursor.getCount() != 0) {
                        int columnIndex = cursor
                                        .getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                    int columnPath = cursor
                                                    .getColumnIndex(OPENABLE_PROJECTION_DATA);
                                    // Only the first row is read.
                                    cursor.moveToFirst();
                                    if (columnPath != -1) {
                                        lResult = cursor.getString(columnPath);
                                        // A value that is not an absolute path is logged and still
                                        // returned as it is.
                                        if (lResult.startsWith("/")) {
                                            lResult = "file://" + lResult;
                                        } 
                                        else {
                                            Log.e(TAG, "Unable to parse " + lResult);
                                        }
                                    } else {
                                        // The provider's display name becomes the name of the
                                        // cached copy.
                                        String lFileName = cursor.getString(columnIndex);

                                        Log.d(TAG, "Unable to get "+OPENABLE_PROJECTION_DATA+" section for " + lFileName);
                                        // Get the Intent data and save specified to file
                                        try
                                        {
                                            debugLog("Opening context");
                                            InputStream in = fInstance.getContentResolver().openInputStream(lUri);
                                            // Keep only the last name segment so the copy stays inside the cache dir
                                            File tmpFile = new File(fInstance.getCacheDir(), new File(lFileName).getName());
                                            // Both streams are closed, also when reading or writing fails.
                                            try (in; FileOutputStream fop = new FileOutputStream(tmpFile)) {
                                                // reading and writing.
                                                byte[] buffer = new byte[10240];
                                                int len;
                                                // Copies in 10240-byte chunks until read returns -1
                                                // at end of stream.
                                                while ((len = in.read(buffer)) != -1) {
                                                        fop.write(buffer, 0, len);
                                                }
                                                fop.flush();
                                            }
                                            
                                            // Returns the copy as a decoded file: URI inside the
                                            // cache directory.
                                            lResult = Uri.decode(tmpFile.toURI().toString());
                                        }
                                        catch (IOException e)
                                        {
                                            Log.e(TAG, "File read failed: " + e.toString());
                                            // A failed copy yields "", so callers see the same
                                            // result as when there is no document.
                                            lResult = "";
                                        }
                                    }
                                    cursor.close();
                    }
                }
            }
        }

        debugLog("MnovaIntent Result"+lResult);
        return lResult;
    }
    
    /**
     * Builds a send intent for a single recipient with the given subject and body and shows a
     * chooser.
     */
    public void sendEmail(String aEmailAdd, String aSubject, String aBody){
        String[] addTo = { aEmailAdd };
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setData(Uri.parse("mailto:"));
        sendIntent.putExtra(Intent.EXTRA_EMAIL, addTo);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, aSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, aBody);
        sendIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
    }
    
    
    public String getAndroidID(){
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * Can be called from any thread: the message is logged, and a new thread posts the toast to
     * fInstance's UI thread.
     */
    public static void toast(String message) {
        Log.d("MestReNova", message);
    
        new Thread() {
            public void run() {
                fInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(fInstance, message , Toast.LENGTH_SHORT).show(); 
                    }
                });
            }
        }.start();
    }
}
