/*
 * Describes one downloadable file, built through its fluent Builder: the URL parts (scheme, host,
 * optional port, separator-delimited path, ordered query parameters) and the local File it is
 * saved to. FileLoader reads these parts back to assemble the request URL and uses getFile as the
 * download target. toUrl renders a URL string from the same parts.
 */
package com.fenrelio.sdk.utils.internal;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.HttpUrl;

public class FileQuery extends BaseQuery
{
  private final File file;

  private final String scheme;
  private final String host;
  private final String path;
  /**
   * Values of 0 or below mean no explicit port; both URL builders skip them.
   */
  private final int port;
  private final ArrayList<Pair<String, String>> queryParams;

  @Override
  public String toString()
  {
    // The name appears only when the base query has one.
    if (getName() != null)
    {
      return FileQuery.class.getSimpleName() + "@" + Integer.toHexString(hashCode())
        + " [name=" + getName() + ", file=" + Utils.toShortPath(file) + "]";
    }
    else
    {
      return FileQuery.class.getSimpleName() + "@" + Integer.toHexString(hashCode())
        + " [file=" + Utils.toShortPath(file) + "]";
    }
  }

  public FileQuery(FileQuery.Builder builder)
  {
    super(builder);
    this.file = builder.file;
    this.scheme = builder.scheme;
    this.host = builder.host;
    this.path = builder.path;
    this.port = builder.port;
    this.queryParams = builder.queryParams;
  }

  public File getFile()
  {
    return file;
  }

  @Override
  public String getDataLocation()
  {
    return file.getPath();
  }

  public String getScheme()
  {
    return scheme;
  }

  public String getHost()
  {
    return host;
  }

  public int getPort()
  {
    return port;
  }

  public String getPath()
  {
    return path;
  }

  public ArrayList<String> getPathSegments()
  {
    // Examples: "maps/b1.ndd" gives ["maps", "b1.ndd"]; "/maps/x" gives ["", "maps", "x"]; the
    // default "" gives [""].
    String[] segments = path.split(File.separator);
    return new ArrayList<>(Arrays.asList(segments));
  }

  public ArrayList<Pair<String, String>> getQueryParameters()
  {
    return queryParams;
  }

  /**
   * Drops empty segments and query parameters, so the result can differ from the URL actually
   * requested.
   */
  public String toUrl()
  {
    HttpUrl.Builder builder = new HttpUrl.Builder();
    builder.scheme(this.scheme);
    builder.host(this.host);
    if (this.port > 0)
    {
      builder.port(this.port);
    }
    for (String s : this.getPathSegments())
    {
      if (!s.isEmpty())
      {
        builder.addPathSegment(s);
      }
    }
    return builder.build().toString();
  }

  public static class Builder extends BaseQuery.Builder<FileQuery.Builder>
  {
    private File file;
    /**
     * Defaults: https, empty path, port 0 (left out of the URL) and no query parameters. No
     * default is given for host or file.
     */
    private String scheme = "https";
    private String host;
    private String path = "";
    private int port = 0;
    private ArrayList<Pair<String, String>> queryParams = new ArrayList<>();

    public Builder(Context context)
    {
      super(context);
      storage("filepath");
    }

    public FileQuery.Builder scheme(String scheme)
    {
      this.scheme = scheme;
      return getThis();
    }

    public FileQuery.Builder host(String host)
    {
      this.host = host;
      return getThis();
    }

    public FileQuery.Builder port(int port)
    {
      this.port = port;
      return getThis();
    }

    public FileQuery.Builder path(String path)
    {
      this.path = path;
      return getThis();
    }

    public FileQuery.Builder toFile(File file)
    {
      this.file = file;
      return getThis();
    }

    /**
     * Parameters keep call order, and adding the same name twice yields two parameters.
     */
    public FileQuery.Builder withQueryParameter(String name, String value)
    {
      queryParams.add(new Pair<String, String>(name, value));
      return getThis();
    }

    @Override
    public FileQuery build()
    {
      return new FileQuery(this);
    }

    @Override
    protected Builder getThis()
    {
      return this;
    }
  }
}
