/*
 * Runs a loopback HTTP server on a background thread that serves a rewritten map style, plus map
 * tiles, sprites and fonts fetched through FileLoader, each with a Cache-Control max-age. start()
 * creates a ServerThread, which binds a port chosen by the system, rewrites the style so map data
 * URLs point at that port and the access token is removed, reports the URL to the listener, and
 * then hands every accepted connection to its own RequestThread. Each RequestThread parses one
 * request, writes one response and reports back through onFinished, so the server drops it from
 * its list. stop() closes the server socket, which ends the accept loop.
 */
package com.fenrelio.sdk.maps.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenrelio.sdk.common.internal.FenrelioConnection;
import com.fenrelio.sdk.utils.internal.BaseLoader;
import com.fenrelio.sdk.utils.internal.CacheOptions;
import com.fenrelio.sdk.utils.internal.FileCache;
import com.fenrelio.sdk.utils.internal.FileLoader;
import com.fenrelio.sdk.utils.internal.FileQuery;
import com.fenrelio.sdk.utils.internal.FileQueryFactory;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * A local map tile server proxy providing map tiles with expiration times.
 */
public class MapServer
{
    /**
     * Also used as the server thread's name.
     */
    private static final String TAG = "MapServer";

    /**
     * Null until start() and again after stop(); getUrl() reads it to decide whether a URL exists.
     */
    private ServerThread thread;

    /**
     * Each call creates and starts a new ServerThread. The listener is called on that background
     * thread, not on the main thread, once the port is bound.
     */
    public void start(Context context,
                      @NonNull String style,
                      @NonNull String mapDataBaseUrl,
                      @NonNull OnStartedListener listener)
    {
        thread = new ServerThread(context, style, mapDataBaseUrl, listener);
        thread.start();
    }

    /**
     * A local Map Server URL available only when the Map Server has started.
     *
     * @return the Map Server URL
     */
    @Nullable
    public String getUrl()
    {
        // isRunning is true from construction, so before the port is bound this can still return
        // null through localServerUrl. After close() it is false and null is returned.
        if (thread != null && thread.isRunning)
            return thread.localServerUrl;

        return null;
    }

    public void stop()
    {
        if (thread != null)
        {
            Monitor.add("[  MAP  ]", "Map Server stopped");
            // close() runs on the caller's thread, and closing the server socket makes the blocked
            // accept() throw, so the server thread leaves its loop. Clearing the field makes
            // getUrl() return null at once.
            thread.close();
            thread = null;
        }
    }

    public interface OnStartedListener
    {
        void onStarted(String localServerUrl);
    }

    /**
     * Owns the listening socket and the list of live request threads; close() may run on this
     * thread and on the thread that calls stop().
     */
    private static class ServerThread
            extends Thread
            implements RequestThread.OnFinishedListener
    {
        private final Context context;
        private final String mapDataBaseUrl;
        private String style;
        private String localServerUrl;
        /**
         * Bound to the main looper; close() removes any pending callbacks and messages from it.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Vector gives synchronized add and remove, since onFinished runs on request threads while
         * this thread adds.
         */
        private Vector<RequestThread> threads;
        private OnStartedListener listener;
        private ServerSocket serverSocket;
        /**
         * volatile because stop() sets it from another thread while run() loops on it.
         */
        private volatile boolean isRunning = true;

        public ServerThread(Context context,
                            String style,
                            String mapDataBaseUrl,
                            OnStartedListener listener)
        {
            super(TAG);

            // Stores the application context, which request threads use to build tile queries.
            this.context = context.getApplicationContext();
            this.threads = new Vector<>();
            this.style = style;
            this.mapDataBaseUrl = mapDataBaseUrl;
            this.listener = listener;
        }

        @Override
        public void run()
        {

            // The outer loop rebinds after a SocketException while isRunning is still true. Each
            // pass binds a new port, builds a new URL and calls the listener again if it is still
            // set.
            while (isRunning)
            {
                try
                {
                    // Find a port from ephemeral port range:
                    serverSocket = new ServerSocket(0, 50, InetAddress.getByName("localhost"));

                    // Port 0 in the bind above lets the system pick a free port, with a backlog of
                    // 50 and only the loopback address bound, so only local clients can connect.
                    localServerUrl = "http://localhost:" + serverSocket.getLocalPort() + "/style";
                    Monitor.add("[  MAP  ]", "Map Server started: " + localServerUrl);

                    // Sprites and fonts are relative, map data needs to be hosted
                    // on the local server too.
                    String style = this.style.replaceAll(mapDataBaseUrl,
                            "http://localhost:" + serverSocket.getLocalPort() + File.separator);

                    // Sprites and fonts are relative, Mapbox access token needs to be removed:
                    if (style.contains("?access_token="))
                    {
                        // Removes the text from the token marker up to the next double quote. For
                        // example, a style containing "...json?access_token=XYZ" loses
                        // ?access_token=XYZ. Only the first marker is located, but replace()
                        // removes every copy of that exact text.
                        int start = style.indexOf("?access_token=");
                        String token = style.substring(start);
                        token = token.substring(0, token.indexOf("\""));
                        style = style.replace(token, "");
                    }

                    // Called before the accept loop, so the URL is published as soon as
                    // connections can be queued.
                    if (listener != null)
                        listener.onStarted(localServerUrl);

                    while (isRunning)
                    {
                        // accept() blocks until a client connects; each request thread gets the
                        // rewritten style string.
                        RequestThread thread = new RequestThread(context, serverSocket.accept(), style, this);
                        // Added before start() so onFinished can never run before the thread is in
                        // the list.
                        threads.add(thread);
                        thread.start();
                    }
                } catch (SocketException e)
                {
                    // Reached when close() closes the socket during accept(). The socket is closed
                    // here too in case the exception had another cause, and the loop then checks
                    // isRunning.
                    ServerSocket old = serverSocket;
                    if (old != null)
                    {
                        try
                        {
                            old.close();
                        } catch (IOException ignored)
                        {
                        }
                    }
                } catch (IOException e)
                {
                    // Any other I/O failure, such as failing to bind, stops the server for good
                    // via close().
                    Monitor.add("[ ERROR ]", "Server error: " + e.getLocalizedMessage());
                    e.printStackTrace();
                    close();
                } catch (Exception e)
                {
                    Monitor.add("[ ERROR ]", "Server error: " + e.getLocalizedMessage());
                    e.printStackTrace();
                    close();
                }
            }
            // A socket bound while stop() ran is closed here; close() is synchronized, as both
            // threads call it.
            close();
        }

        /**
         * isRunning goes false first so both loops end, then request threads are canceled, and the
         * socket is closed last.
         */
        private synchronized void close()
        {
            isRunning = false;

            try
            {
                handler.removeCallbacksAndMessages(null);
                // Dropping the listener means a server that binds after this point does not report
                // its URL.
                listener = null;

                if (!threads.isEmpty())
                {
                    Monitor.add("[  MAP  ]", "Ignoring " + threads.size() + " threads: " + threads);
                    // Iterates under the Vector's lock so request threads finishing at the same
                    // time cannot change the list mid-loop. cancel() only stops a pending 200
                    // response and does not interrupt the thread.
                    synchronized (threads)
                    {
                        for (RequestThread rt : threads)
                        {
                            rt.cancel();
                        }
                    }

                    // Request threads that finish later still call onFinished, whose remove() then
                    // finds nothing.
                    threads.clear();
                }

                if (serverSocket != null)
                {
                    // Closing the socket unblocks accept() with a SocketException.
                    serverSocket.close();
                    serverSocket = null;
                }
            } catch (IOException e)
            {
                Monitor.add("[ ERROR ]", "Error closing the server socket." + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onFinished(RequestThread thread)
        {
            // Called from the request thread at the end of handle().
            threads.remove(thread);
        }
    }

    /**
     * Thread that handles a single request from a local client.
     */
    private static class RequestThread
            extends Thread
    {
        private static final String UTF8 = "UTF-8";
        private static final String GET = "GET /";
        private static final String SPRITES = "sprites";
        private static final String FONTS = "fonts";
        private static final String STYLE = "style";
        private static final String VECTOR_TILES = "vector-tiles";
        private static final String WORLD_TILES = "world-tiles";
        /**
         * A single space, used both to find the end of the request path and to split the request
         * line.
         */
        private static final String EMPTY = " ";
        /**
         * Request kinds. REQUEST_INVALID is kept when no GET line matches, and then no response is
         * written before the socket closes.
         */
        private static final int REQUEST_INVALID = 0;
        private static final int REQUEST_STYLE = 1;
        private static final int REQUEST_TILE = 2;
        private static final int REQUEST_SPRITE = 3;
        private static final int REQUEST_FONT = 4;

        private final Context context;
        private Socket socket;
        private String style;
        private OnFinishedListener listener;
        /**
         * Set by the server thread through cancel() and read by this thread before writing a tile
         * response.
         */
        private volatile boolean isCanceled = false;

        public RequestThread(Context context, Socket socket, String style, OnFinishedListener listener)
        {
            this.context = context;
            this.socket = socket;
            this.style = style;
            this.listener = listener;
        }

        private interface OnFinishedListener
        {
            void onFinished(RequestThread thread);
        }

        @Override
        public void run()
        {
            try
            {
                // An IOException here comes only from closing the reader or socket in handle()'s
                // finally block; other failures are caught inside handle().
                handle(socket);
            } catch (IOException e)
            {
                Monitor.add("[ ERROR ]", "Server error: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        private void handle(Socket socket)
                throws IOException
        {
            BufferedReader reader = null;
            PrintStream output = null;

            try
            {
                int type = REQUEST_INVALID;
                String path = null; // not set for STYLE requests

                reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8));

                // read all HTTP headers
                String line;
                // Reads until the blank line that ends the headers; a closed stream gives null,
                // which TextUtils.isEmpty also treats as the end.
                while (!TextUtils.isEmpty((line = reader.readLine())))
                {
                    // "GET /sdk-map/vector-tiles/256/14/8224/5533 HTTP/1.1"
                    if (line.startsWith(GET))
                    {
                        // data is the text between the first slash and the next space. For "GET
                        // /style/fonts/Arial/0-255.pbf HTTP/1.1" it is
                        // "style/fonts/Arial/0-255.pbf", which contains style and fonts and so
                        // becomes REQUEST_FONT.
                        int i = line.indexOf(File.separator) + 1;
                        String data = line.substring(i, line.indexOf(EMPTY, i));

                        // sprites and fonts are relative paths
                        if (data.contains(STYLE))
                        {
                            // Sprite and font URLs sit under the style URL, so only these
                            // substrings tell them apart from the style itself; a bare "style"
                            // path becomes REQUEST_STYLE.
                            if (data.contains(SPRITES))
                            {
                                type = REQUEST_SPRITE;
                                // strip() decodes the path, so a percent-escaped ".."
                                // is also caught by strip().
                                path = strip(line);
                            } else if (data.contains(FONTS))
                            {
                                type = REQUEST_FONT;
                                path = strip(line); // e.g. "/fonts/Arial"
                            } else
                            {
                                type = REQUEST_STYLE;
                            }
                        } else if (data.contains(VECTOR_TILES) || data.contains(WORLD_TILES))
                        {
                            // Checked only when data lacks "style", so a path containing both is
                            // treated as a style request.
                            type = REQUEST_TILE;
                            path = strip(line);
                        }
                    }
                }

                // Names the thread after the path, so error logs that print getName() show which
                // request failed; style requests show path=null.
                setName(RequestThread.class.getSimpleName() + "@path=" + path);
                output = new PrintStream(socket.getOutputStream());

                switch (type)
                {
                    case REQUEST_STYLE:
                        // max-age depends on when the cached style was last modified; see
                        // resolveMaxAge.
                        int maxAge = resolveMaxAge(FenrelioConnection.getInstance().getStyleUri().toString());
                        writeOk(output, style.getBytes(Charset.forName(UTF8)), maxAge);
                        break;
                    case REQUEST_TILE:
                    case REQUEST_SPRITE:
                    case REQUEST_FONT:
                        // path is null when strip() found fewer than three tokens or a ".."
                        // segment.
                        if (path == null)
                        {
                            writeServerError(output);
                            break;
                        }

                        FileQuery query = FileQueryFactory.createMapTileQuery(context, path);
                        // The result's file is read below for OK and NOT_MODIFIED alike.
                        FileLoader.Result result = FileLoader.create().get(query);

                        if (result.status == BaseLoader.Status.OK ||
                                result.status == BaseLoader.Status.NOT_MODIFIED)
                        {
                            byte[] bytes = toByteArray(result.file);

                            if (bytes != null)
                            {
                                maxAge = resolveMaxAge(query.toUrl());

                                // A canceled request writes nothing, and the client sees the
                                // connection close without a status line.
                                if (!isCanceled)
                                    writeOk(output, bytes, maxAge);
                            } else
                            {
                                Monitor.add("[ ERROR ]", "Internal Map Server Error: " + this.getName());
                                writeServerError(output);
                            }
                        } else
                        {
                            // NO_CONTENT gives 204; any other status gives 500 and is logged with
                            // the path.
                            if (result.status == BaseLoader.Status.NO_CONTENT)
                            {
                                writeNoContent(output);
                            } else
                            {
                                Monitor.add("[ ERROR ]", "failed to get map tile: " + result + ", " + path);
                                writeServerError(output);
                            }
                        }
                        break;
                }
            } catch (Exception e)
            {
                // Any failure during parsing or loading ends in a 500 if the output stream was
                // opened.
                Monitor.add("[ ERROR ]", "Internal Map Server Error: " + this.getName() + " ,msg= " + e.getLocalizedMessage());
                e.printStackTrace();
                if (output != null)
                    writeServerError(output);
            } finally
            {
                // Runs for every outcome: the streams and socket are closed, and the server is
                // told so it drops this thread from its list.
                if (output != null)
                    output.close();

                if (reader != null)
                    reader.close();

                socket.close();

                if (listener != null)
                    listener.onFinished(this);
            }
        }

        /**
         * Takes and decodes the second space-separated token of the line. For example, "GET
         * /vector-tiles/256/13/4112/2773 HTTP/1.1" gives "/vector-tiles/256/13/4112/2773". Returns
         * null for fewer than three tokens or for any ".." segment.
         */
        private static String strip(String line)
        {
            String path = null;

            // Splitting on single spaces gives method, path and version for a well-formed request
            // line.
            String[] s = line.split(EMPTY);

            if (s.length > 2)
            {
                try
                {
                    path = URLDecoder.decode(s[1], UTF8); // "/vector-tiles/256/13/4112/2773"
                } catch (UnsupportedEncodingException e)
                {
                    return null;
                }

                // ensure a leading slash
                if (!path.startsWith(File.separator))
                    path = File.separator + path;

                // A decoded path such as "/vector-tiles/../x" yields null, which handle() answers
                // with 500.
                if (hasParentSegment(path))
                    path = null;
            }

            return path;
        }

        private static boolean hasParentSegment(String path)
        {
            // Splits on both forward and back slashes and matches only a segment that is exactly
            // "..", so names like "..." or "a..b" pass.
            for (String segment : path.split("[/\\\\]"))
            {
                if (segment.equals(".."))
                    return true;
            }

            return false;
        }

        private static byte[] toByteArray(File file)
        {
            byte[] bytes = null;

            // Returns null for a missing or zero-length file and on read failure; handle() turns
            // null into a 500.
            if (file != null && file.length() > 0)
            {
                try
                {
                    bytes = Utils.readFromFile(file);
                } catch (IOException e)
                {
                    e.printStackTrace();
                    Monitor.add("[ ERROR ]", "failed to read map tile: " + e.getLocalizedMessage());
                }
            }

            return bytes;
        }

        private static int resolveMaxAge(String url)
        {
            int maxAge;

            // Compares the cache's last-modified date for the URL with now minus 12 hours. A file
            // modified 20 hours ago gets the short age; one modified 2 hours ago gets the long
            // age.
            Date last = FileCache.getUrlCache().getModifiedDate(url);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR_OF_DAY, -12);

            if (last.before(cal.getTime()))
            {
                maxAge = CacheOptions.getTileAgeShort();
            } else
            {
                maxAge = CacheOptions.getTileAgeLong();
            }

            return maxAge;
        }

        private static void writeOk(PrintStream output, byte[] bytes, int maxAge)
                throws IOException
        {
            // HTTP/1.0 with an explicit Content-Length, and an empty line that separates the
            // headers from the body bytes.
            output.println("HTTP/1.0 200 OK");
            output.println("Content-Type: application/octet-stream");
            output.println("Content-Length: " + bytes.length);
            output.println("Cache-Control: max-age=" + maxAge); // in seconds
            output.println();
            output.write(bytes);
            output.flush();
        }

        private static void writeServerError(PrintStream output)
        {
            // Writes only the status line; the response ends when handle() closes the socket.
            output.println("HTTP/1.0 500 Internal Server Error");
            output.flush();
        }

        private static void writeNoContent(PrintStream output)
        {
            output.println("HTTP/1.0 204 No Content");
            output.println("Content-Length: 0");
            output.flush();
        }

        /**
         * Only the tile, sprite and font branch checks the flag; a style response is written even
         * after cancel().
         */
        private void cancel()
        {
            isCanceled = true;
        }
    }
}
