package com.tornemex.pax.sdk;

import com.tornemex.FileHelper;
import com.tornemex.pax.sdk.exceptions.APXException;

import org.json.JSONObject;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class APXModuleManager {
    static final class Singleton {
        private static final APXModuleManager INSTANCE = new APXModuleManager();

        static APXModuleManager get() {
            return INSTANCE;
        }
    }

    /** The items of the last catalogue fetched, by uuid. */
    static final class Catalog {
        final Map<String, APXItem> items = new LinkedHashMap<>();

        synchronized APXItem getItem(String uuid) {
            return items.get(uuid);
        }

        synchronized List<APXItem> list() {
            return new ArrayList<>(items.values());
        }
    }

    /** Downloaded items, kept in the data folder's state file so they outlive the process. */
    static final class ItemStore {
        private final boolean cache;
        final Map<String, APXDownloadableItem> items = new LinkedHashMap<>();
        final Map<String, Boolean> read = new HashMap<>();

        ItemStore(boolean cache) {
            this.cache = cache;
        }

        /** Moves the downloaded components to where the item keeps them and marks it unread. */
        synchronized void addItem(APXDownloadableItem item, HashMap<APXMediaComponent, File> files) throws Exception {
            if (item.media == null || files.size() < item.media.mComponents.size() || files.containsValue(null)) {
                throw new java.io.IOException("Not every component of " + item.getUuid() + " was downloaded");
            }
            for (Map.Entry<APXMediaComponent, File> e : files.entrySet()) {
                File target = new File(cache ? PathHelper.Singleton.get().getItemCachePath(e.getKey().mRelativePath)
                        : PathHelper.Singleton.get().getItemStorePath(e.getKey().mRelativePath, item.getSuffix()));
                if (!e.getValue().equals(target)) {
                    FileHelper.createFile(target);
                    if (!e.getValue().renameTo(target)) {
                        Files.copy(e.getValue().toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                        e.getValue().delete();
                    }
                }
            }
            items.put(item.getUuid(), item);
            read.put(item.getUuid(), false);
            item.setState(APXDownloadableItem.APXDownloadableItemState.APXItemStateUnread);
            Singleton.get().save();
        }

        synchronized void removeItem(APXDownloadableItem item) {
            items.remove(item.getUuid());
            read.remove(item.getUuid());
            if (item.media != null) {
                for (APXMediaComponent c : item.media.mComponents.values()) {
                    FileHelper.delete(new File(cache ? PathHelper.Singleton.get().getItemCachePath(c.mRelativePath)
                            : PathHelper.Singleton.get().getItemStorePath(c.mRelativePath, item.getSuffix())));
                }
            }
            item.setState(APXDownloadableItem.APXDownloadableItemState.APXItemStateInCatalog);
            Singleton.get().save();
        }

        synchronized boolean isItemDownloaded(String uuid) {
            return items.containsKey(uuid);
        }

        synchronized void markRead(APXDownloadableItem item) {
            if (items.containsKey(item.getUuid())) {
                read.put(item.getUuid(), true);
                item.setState(APXDownloadableItem.APXDownloadableItemState.APXItemStateDownloaded);
                Singleton.get().save();
            }
        }

        synchronized APXDownloadableItem.APXDownloadableItemState stateOf(String uuid) {
            if (!items.containsKey(uuid)) {
                return APXDownloadableItem.APXDownloadableItemState.APXItemStateInCatalog;
            }
            return Boolean.TRUE.equals(read.get(uuid)) ? APXDownloadableItem.APXDownloadableItemState.APXItemStateDownloaded
                    : APXDownloadableItem.APXDownloadableItemState.APXItemStateUnread;
        }
    }

    /** Order references of bought items: none are sold here. */
    static final class OrderManager {
        String getOrderReferenceForItem(APXDownloadableItem item) {
            return null;
        }
    }

    /** Passwords of encrypted items, fetched from the server's decryption endpoint. */
    static final class PasswordManager {
        private final Map<String, String> passwords = new HashMap<>();

        String downloadPassword(String uuid, String orderReference) throws Exception {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("item", uuid);
            if (orderReference != null) {
                parameters.put("order", orderReference);
            }
            return new TaskGetPassword(APXConfigurationManager.Singleton.get().currentServer,
                    TokenManager.Singleton.get().accountId, TokenManager.Singleton.get().token, parameters).call();
        }

        synchronized void addPassword(String uuid, String password) {
            passwords.put(uuid, password);
        }

        synchronized String getPassword(String uuid) {
            return passwords.get(uuid);
        }

        synchronized void removePassword(String uuid) {
            passwords.remove(uuid);
        }
    }

    /** Tells the server of each download; the server's yes validates it. */
    static final class StatisticsManager {
        boolean sendDownloadStatistic(APXDownloadableItem item, HashMap<String, Object> data) throws Exception {
            HashMap<String, Object> parameters = new HashMap<>(data);
            parameters.put("item", item.getUuid());
            APXServer server = APXConfigurationManager.Singleton.get().currentServer;
            try (Response response = APXAuthenticationManager.Singleton.get().performCustomAuthenticatedRequestWithURL(server,
                    TokenManager.Singleton.get().accountId, TokenManager.Singleton.get().token, APXRequestTypes.POST,
                    server.getEndpointSuffix(APXServer.Endpoint.STATISTICS, null, null), null, parameters)) {
                return response.code() == 200;
            }
        }
    }

    final Catalog catalog = new Catalog();
    final ItemStore storedItemsManager = new ItemStore(false);
    final ItemStore cachedItemsManager = new ItemStore(true);
    final ItemStore downloadedItems = storedItemsManager;
    final OrderManager orderManager = new OrderManager();
    final PasswordManager passwordManager = new PasswordManager();
    final StatisticsManager statisticsManager = new StatisticsManager();
    APXDeviceManager deviceManager;

    List<Manager> getManagersList() {
        return Arrays.<Manager>asList(APXDownloadManager.Singleton.get(), APXVersionManager.Singleton.get());
    }

    /** Builds an item of the kind the catalogue entry names. */
    static APXItem createItem(JSONObject json, URL base) throws Exception {
        switch (json.optString("type", "press")) {
            case "audio":
                return new APXAudioItem(json, base);
            case "group":
                return new APXItemGroup(json, base);
            case "web":
                return new APXWebItem(json, base);
            default:
                return new APXPressItem(json, base);
        }
    }

    synchronized void save() {
        File file = APXFileManager.Singleton.get().stateFile;
        if (file == null) {
            return;
        }
        try {
            JSONObject state = new JSONObject();
            JSONObject stored = new JSONObject();
            for (APXDownloadableItem item : storedItemsManager.items.values()) {
                stored.put(item.getUuid(), new JSONObject().put("item", item.json).put("base", item.base.toString())
                        .put("read", Boolean.TRUE.equals(storedItemsManager.read.get(item.getUuid()))));
            }
            state.put("stored", stored);
            state.put("token", TokenManager.Singleton.get().token == null ? JSONObject.NULL : TokenManager.Singleton.get().token);
            state.put("account", TokenManager.Singleton.get().accountId == null ? JSONObject.NULL : TokenManager.Singleton.get().accountId);
            FileHelper.createFile(file);
            Files.write(file.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            AcesLog.Singleton.get().error(APXModuleManager.class, "State not saved", e);
        }
    }

    synchronized void restore() {
        File file = APXFileManager.Singleton.get().stateFile;
        storedItemsManager.items.clear();
        storedItemsManager.read.clear();
        TokenManager.Singleton.get().token = null;
        TokenManager.Singleton.get().accountId = null;
        if (file == null || !file.exists()) {
            return;
        }
        try {
            JSONObject state = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            TokenManager.Singleton.get().token = state.isNull("token") ? null : state.getString("token");
            TokenManager.Singleton.get().accountId = state.isNull("account") ? null : state.getString("account");
            JSONObject stored = state.getJSONObject("stored");
            for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
                JSONObject entry = stored.getJSONObject(keys.next());
                APXItem item = createItem(entry.getJSONObject("item"), new URL(entry.getString("base")));
                if (item instanceof APXDownloadableItem) {
                    storedItemsManager.items.put(item.getUuid(), (APXDownloadableItem) item);
                    storedItemsManager.read.put(item.getUuid(), entry.getBoolean("read"));
                    ((APXDownloadableItem) item).setState(storedItemsManager.stateOf(item.getUuid()));
                }
            }
        } catch (Exception e) {
            AcesLog.Singleton.get().error(APXModuleManager.class, "State not restored", e);
        }
    }

    static APXException notSetup() {
        return new APXException("Call APXManager setup first", APXException.APXCause.NOT_SETUP);
    }
}
