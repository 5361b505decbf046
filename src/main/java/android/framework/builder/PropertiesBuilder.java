/*
 * Loads key/value settings into an IProperties store and writes them back out as text or as a
 * UTF-8 file. The static create factories choose the input path: a file path or stream is loaded
 * directly, while the "mix" variants first read the whole content as a string, pass it through
 * TextUtilz.fromFake and parse it from a StringReader. Load errors are logged, not thrown, so a
 * failed load leaves an empty store. Call setFilePath before the no-argument write(), because no
 * factory records the path it loaded from.
 */
package android.framework.builder;

import android.assist.Assert;
import android.assist.TextUtilz;
import android.collection.IProperties;
import android.io.FileUtils;
import android.io.StreamUtils;
import android.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

public class PropertiesBuilder
{
    private static final String TAG = "PropertiesBuilder";

    /**
     * Backing store for all reads and writes. setProperties may replace it with null, after which
     * every accessor and writer silently does nothing.
     */
    private IProperties mProperties = new IProperties();
    /**
     * Target of write() only. It stays null until setFilePath is called.
     */
    private String mPropertiesFilePath;

    
    public static PropertiesBuilder create(String propertiesPath)
    {
        return create(propertiesPath, false);
    }
    
    public static PropertiesBuilder create(String propertiesPath, boolean isMix)
    {
        // In mix mode the file is read whole with FileUtils.getContent and transformed by
        // TextUtilz.fromFake before parsing. Otherwise the file is opened and parsed as a byte
        // stream.
        return isMix ? new PropertiesBuilder().initProperties(new StringReader(TextUtilz.fromFake(FileUtils.getContent(propertiesPath)))) : new PropertiesBuilder().initProperties(propertiesPath);
    }

    public static PropertiesBuilder create(InputStream inputStream)
    {
        return create(inputStream, false);
    }
    
    public static PropertiesBuilder create(InputStream inputStream, boolean isMix)
    {
        PropertiesBuilder propertiesBuilder = new PropertiesBuilder();
        if(isMix)
        {
            // The whole stream is read into a string up front. Content that fails Assert.notEmpty
            // leaves the builder empty rather than failing.
            String content = TextUtilz.fromFake(StreamUtils.getContent(inputStream));
            if(Assert.notEmpty(content))
            {
                propertiesBuilder.initProperties(new StringReader(content));
            }
        }
        else
        {
            // The caller's stream is closed when loading ends, because the wrapping buffered
            // stream is closed in the finally block.
            propertiesBuilder.initProperties(inputStream);
        }
        return propertiesBuilder;
    }
    

    /**
     * Opens the file and delegates to the stream loader, which closes both wrapper and file
     * stream. A missing or unreadable file is logged and yields an empty builder.
     */
    private PropertiesBuilder initProperties(String propertiesPath)
    {
        if (Assert.notEmpty(propertiesPath))
        {
            try
            {
                FileInputStream fileStream = new FileInputStream(propertiesPath);
                BufferedInputStream buffInputStream = new BufferedInputStream(fileStream);
                initProperties(buffInputStream);
            }
            catch (Exception e)
            {
                Log.e(TAG, e);
            }
        }
        return this;
    }


    /**
     * The stream and reader loaders are synchronized on the builder, so concurrent loads into the
     * same store do not interleave.
     */
    private synchronized PropertiesBuilder initProperties(InputStream inputStream)
    {
        if (inputStream != null && mProperties != null)
        {
            BufferedInputStream buffInputStream = null;
            try
            {
                buffInputStream = new BufferedInputStream(inputStream);
                mProperties.load(buffInputStream);
            }
            catch (Exception e)
            {
                Log.e(TAG, e);
            }
            finally
            {
                if (buffInputStream != null)
                {
                    try
                    {
                        buffInputStream.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

        }
        return this;
    }
    
    /**
     * Used by the mix path. The reader is always closed, even when parsing fails.
     */
    private synchronized PropertiesBuilder initProperties(Reader inputReader)
    {
        if (inputReader != null && mProperties != null)
        {
            try
            {
                mProperties.load(inputReader);
            }
            catch (Exception e)
            {
                Log.e(TAG, e);
            }
            finally
            {
                if (inputReader != null)
                {
                    try
                    {
                        inputReader.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            
        }
        return this;
    }
    
    public String getFilePath()
    {
        return mPropertiesFilePath;
    }
    
    public void setFilePath(String filePath)
    {
        mPropertiesFilePath = filePath;
    }

    public String get(String key)
    {
        return get(key, "");
    }

    /**
     * Returns null when the key fails Assert.notEmpty or the store is null. Otherwise it returns
     * the stored value or defValue, trimmed when non-empty, so " abc " comes back as "abc". The
     * no-argument overload uses "" as the default.
     */
    public String get(String key, String defValue)
    {
        String value = null;
        if (Assert.notEmpty(key) && mProperties != null)
        {
            value = mProperties.getProperty(key, defValue);
            if(value != null && value.length() > 0)
            {
                value = value.trim();
            }
            
        }
        return value;
    }
    

    
    public void clear()
    {
        if (mProperties != null)
        {
            mProperties.clear();
        }
    }


    public void remove(String key)
    {
        if (mProperties != null)
        {
            mProperties.remove(key);
        }
    }


    public void set(String key, String value)
    {
        if (mProperties != null)
        {
            mProperties.setProperty(key, value);
        }
    }
    

    /**
     * Serializes the store into memory with the header comment "APP_SETTING". It returns "" if the
     * store is null or serialization fails.
     */
    public String toText()
    {
        String text = "";
        if (mProperties != null)
        {
            StringWriter outputWriter = null;
            try
            {
                outputWriter = new StringWriter();
                mProperties.store(outputWriter, "APP_SETTING");
                text = outputWriter.toString();
            }
            catch (Exception e)
            {
                Log.w(TAG, e);
            }
            finally
            {
                if (outputWriter != null)
                {
                    try
                    {
                        outputWriter.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        return text;
    }

    
    public void write() throws IOException
    {
        write(mPropertiesFilePath, "");
    }

    /**
     * FileOutputStream truncates any existing file, so the whole store replaces the previous
     * content. Any failure is logged and rethrown as a generic IOException, losing the original
     * cause type. A path that fails Assert.notEmpty makes the call a no-op.
     */
    public void write(String propertiesPath, String comments) throws IOException
    {
        if (Assert.notEmpty(propertiesPath) && mProperties != null)
        {
            BufferedWriter outputWriter = null;
            try
            {
                FileOutputStream outputFile = new FileOutputStream(propertiesPath);
                // The UTF-8 encoding is chosen explicitly instead of relying on the platform
                // default.
                outputWriter = new BufferedWriter(new OutputStreamWriter(outputFile, "utf-8"));
                mProperties.store(outputWriter, comments);
                outputWriter.flush();
            }
            catch (Exception e)
            {
                Log.w(TAG, e);
                throw (new IOException("persistence properties error!"));
            }
            finally
            {
                if (outputWriter != null)
                {
                    try
                    {
                        outputWriter.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
    }


    public IProperties getProperties()
    {
        return mProperties;
    }


    public void setProperties(IProperties properties)
    {
        this.mProperties = properties;
    }

}
