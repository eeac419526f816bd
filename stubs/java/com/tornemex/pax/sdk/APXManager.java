package com.tornemex.pax.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.tornemex.adr.ADRListener;
import com.tornemex.adr.ADRManager;
import com.tornemex.adr.core.ADRPdfDocument;
import com.tornemex.pax.sdk.exceptions.APXDownloadCoverException;
import com.tornemex.pax.sdk.exceptions.APXException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.Response;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class APXManager {

    public static final class Singleton {
        private static final APXManager INSTANCE = new APXManager();

        public static APXManager get() {
            return INSTANCE;
        }
    }

    AbstractAPXSetupParameter mSetupParameter;
    private String playerStatusMessage;
    private boolean playerStatusShown;

    /** Takes the folders and readers of the setup parameter and the servers of asset apx_config.json. */
    public void setup(APXSetupParameter setupParameter) throws APXException {
        setupParameter.checkValidity();
        mSetupParameter = setupParameter;
        APXFileManager.Singleton.get().setup(setupParameter);
        try {
            APXConfigurationManager.Singleton.get().load(setupParameter.getApplication());
        } catch (Exception e) {
            throw new APXException("No server configuration", e, APXException.APXCause.NO_SERVER_SELECTED);
        }
        APXModuleManager.Singleton.get().restore();
        AndroidDeviceManager.Singleton.get();
    }

    private void checkSetup() throws APXException {
        if (mSetupParameter == null) {
            throw APXModuleManager.notSetup();
        }
    }

    public boolean isRegistered() {
        return TokenManager.Singleton.get().token != null;
    }

    /** Signs in with {"username", "password"}; the listener gets the result on the main thread. */
    public void signInAsync(final Map<String, String> credentials, final APXRegisterListener listener) throws APXException {
        checkSetup();
        new AsyncTask<Void, Void, APXRegisterAsyncTaskResult>() {
            @Override
            protected APXRegisterAsyncTaskResult doInBackground(Void... voids) {
                APXRegisterAsyncTaskResult result = new APXRegisterAsyncTaskResult();
                try {
                    signIn(credentials);
                    result.success = true;
                } catch (Exception e) {
                    result.exception = e;
                }
                return result;
            }

            @Override
            protected void onPostExecute(APXRegisterAsyncTaskResult result) {
                if (listener != null) {
                    listener.onRegister(result);
                }
            }
        }.execute();
    }

    private void signIn(Map<String, String> credentials) throws Exception {
        APXServer server = APXConfigurationManager.Singleton.get().currentServer;
        try (Response response = APXAuthenticationManager.Singleton.get().performCustomAuthenticatedRequestWithURL(server, null, null,
                APXRequestTypes.POST, server.getEndpointSuffix(APXServer.Endpoint.SIGN_IN, null, null), null,
                new HashMap<String, Object>(credentials))) {
            if (response.code() != 200) {
                throw new APXException("Sign in refused", APXAuthenticationManager.Singleton.get().parseAuthenticatedRequestErrorCode(response));
            }
            JSONObject json = new JSONObject(response.body().string());
            TokenManager.Singleton.get().accountId = json.getString("account_id");
            TokenManager.Singleton.get().token = json.getString("auth_token");
        }
        APXModuleManager.Singleton.get().save();
    }

    /** Signs out: downloads stop and the token is dropped. */
    public void deregister() {
        APXDownloadManager.Singleton.get().deregister();
        TokenManager.Singleton.get().token = null;
        TokenManager.Singleton.get().accountId = null;
        APXModuleManager.Singleton.get().save();
    }

    /** Fetches the catalogue (with the account's items when signed in); blocking. */
    public void refreshCatalog() throws Exception {
        checkSetup();
        APXServer server = APXConfigurationManager.Singleton.get().currentServer;
        JSONArray list;
        try (Response response = APXAuthenticationManager.Singleton.get().performCustomAuthenticatedRequestWithURL(server,
                TokenManager.Singleton.get().accountId, TokenManager.Singleton.get().token, APXRequestTypes.GET,
                server.getEndpointSuffix(APXServer.Endpoint.CATALOG, null, null), null, null)) {
            if (response.code() != 200) {
                throw new APXException("Catalog refused", APXAuthenticationManager.Singleton.get().parseAuthenticatedRequestErrorCode(response));
            }
            list = new JSONObject(response.body().string()).getJSONArray("items");
        }
        APXModuleManager modules = APXModuleManager.Singleton.get();
        Map<String, APXItem> items = new LinkedHashMap<>();
        for (int i = 0; i < list.length(); i++) {
            APXItem item = APXModuleManager.createItem(list.getJSONObject(i), server.url);
            APXItem previous = modules.catalog.getItem(item.getUuid());
            if (item instanceof APXDownloadableItem) {
                APXDownloadableItem d = (APXDownloadableItem) item;
                d.setState(previous instanceof APXDownloadableItem
                        && ((APXDownloadableItem) previous).getState() == APXDownloadableItem.APXDownloadableItemState.APXItemStateDownloading
                        ? APXDownloadableItem.APXDownloadableItemState.APXItemStateDownloading
                        : modules.storedItemsManager.stateOf(item.getUuid()));
            }
            items.put(item.getUuid(), item);
        }
        synchronized (modules.catalog) {
            modules.catalog.items.clear();
            modules.catalog.items.putAll(items);
        }
    }

    public void refreshCatalogAsync(APXRefreshCatalogListener listener) {
        new APXRefreshCatalogAsyncTask(listener).execute();
    }

    public List<APXItem> getItems() {
        return APXModuleManager.Singleton.get().catalog.list();
    }

    public List<APXDownloadableItem> getAllDownloadedItems() throws java.io.IOException {
        APXModuleManager modules = APXModuleManager.Singleton.get();
        List<APXDownloadableItem> downloaded = new ArrayList<>();
        synchronized (modules.storedItemsManager) {
            for (APXDownloadableItem stored : modules.storedItemsManager.items.values()) {
                APXItem inCatalog = modules.catalog.getItem(stored.getUuid());
                downloaded.add(inCatalog instanceof APXDownloadableItem ? (APXDownloadableItem) inCatalog : stored);
            }
        }
        return downloaded;
    }

    public boolean canDownloadItem(APXDownloadableItem item) {
        return APXDownloadManager.Singleton.get().canDownloadItem(item);
    }

    public boolean downloadItem(APXDownloadableItem item, boolean inBackground) throws APXException {
        checkSetup();
        return APXDownloadManager.Singleton.get().downloadItem(item, inBackground);
    }

    public boolean downloadItem(APXDownloadableItem item, boolean inBackground, APXItemChangesListener listener) throws APXException {
        checkSetup();
        return APXDownloadManager.Singleton.get().downloadItem(item, inBackground, listener);
    }

    public boolean canCancelDownloadingItem(APXDownloadableItem item) {
        return APXDownloadManager.Singleton.get().canCancelDownloadingItem(item);
    }

    public void cancelDownload(APXDownloadableItem item) {
        APXDownloadManager.Singleton.get().cancelDownload(item);
    }

    public void cancelAllDownloads() {
        APXDownloadManager.Singleton.get().cancelAllDownloads();
    }

    /** Deletes a downloaded item's files; it is back in the catalogue only. */
    public void removeItem(APXDownloadableItem item) {
        APXModuleManager modules = APXModuleManager.Singleton.get();
        modules.storedItemsManager.removeItem(item);
        APXItem inCatalog = modules.catalog.getItem(item.getUuid());
        if (inCatalog instanceof APXDownloadableItem) {
            ((APXDownloadableItem) inCatalog).setState(APXDownloadableItem.APXDownloadableItemState.APXItemStateInCatalog);
        }
        APXItemListenerManager.Multiton.get(item).onItemWasDeleted();
    }

    public void addItemListener(APXItem item, APXItemChangesListener listener) {
        APXItemListenerManager.Multiton.get(item).addItemListener(listener);
    }

    public void removeItemListener(APXItem item, APXItemChangesListener listener) {
        APXItemListenerManager.Multiton.get(item).removeItemListener(listener);
    }

    /** The cover when it is cached or downloaded already, else null (getCoverAsync fetches it). */
    public Bitmap getCover(APXItem item) throws APXException {
        checkSetup();
        APXCoverDownloadManager covers = APXCoverDownloadManager.Singleton.get();
        Bitmap bitmap = covers.cache.get(item.getUuid());
        File file = item.getCoverMediaFile(false);
        if (bitmap == null && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }
        return bitmap;
    }

    public void getCoverAsync(APXItem item, APXCoverLoadingAsyncTaskListener listener) throws APXException {
        checkSetup();
        new APXDownloadCoverAsyncTask(listener, item).execute();
    }

    Future<File> downloadCover(APXItem item) throws APXDownloadCoverException {
        return APXDownloadManager.Singleton.get().downloadCover(item);
    }

    public void flushCovers() {
        APXCoverDownloadManager.Singleton.get().flush();
    }

    /**
     * Opens a downloaded item in its reader: a press issue in the digital reader's page screen, an
     * audio item in the audio player. Returns the reader.
     */
    public Object open(APXDownloadableItem.OpenInfo openInfo, ADRListener listener, Activity activity) throws Exception {
        checkSetup();
        APXDownloadableItem item = openInfo.item;
        File content = item.getMainMediaFile(false);
        if (!APXModuleManager.Singleton.get().storedItemsManager.isItemDownloaded(item.getUuid()) || !content.exists()) {
            throw new APXException("Download the item first", APXException.APXCause.NOT_DOWNLOADED);
        }
        APXModuleManager.Singleton.get().storedItemsManager.markRead(item);
        if (openInfo instanceof APXAudioItem.OpenInfo) {
            return APXReaderManager.Singleton.get().openAudio((APXAudioItem.OpenInfo) openInfo, content.getPath());
        }
        APXSetupParameter setup = (APXSetupParameter) mSetupParameter;
        if (setup.getADRSetupParameter() == null) {
            throw new APXException("No reader for this item", APXException.APXCause.NO_READER);
        }
        ADRManager adr = ADRManager.Singleton.get();
        if (adr.getSetupParameter() == null) {
            adr.setupAPR(setup.getADRSetupParameter());
        }
        String password = APXModuleManager.Singleton.get().passwordManager.getPassword(item.getUuid());
        adr.openItem(new ADRPdfDocument(content.getParent() + "/", content.getName(), openInfo.getReaderTitle(), password),
                activity, true, listener, false, 0);
        return adr;
    }

    void setPlayerStatusMessage(String message) {
        playerStatusMessage = message;
    }

    void togglePlayerStatusMessage(boolean shown) {
        playerStatusShown = shown;
    }
}
