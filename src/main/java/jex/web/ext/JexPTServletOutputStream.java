/*
 * Collects output into named segments. setId starts a segment, and switching to another id or
 * closing decodes the bytes gathered so far with the given encoding. The text is stored in the
 * result map under the previous id. Bytes written while no id is set are dropped.
 */
package jex.web.ext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;

public class JexPTServletOutputStream extends ServletOutputStream
{
    private ByteArrayOutputStream _output = null;
    private String _strId = null;
    
    private String _strEnc = null;
    /**
     * 결과 집합
     */
    private Map<String, String> _mapResult = new HashMap<String, String>();

    public JexPTServletOutputStream(String enc)
    {
        this._strEnc = enc;
    }

    @Override
    public void write(int b) throws IOException
    {
        // _output may still be null here; the id check comes first, so a write before setId never
        // touches it.
        if (_strId == null) return;
        
        _output.write(b);
    }
    
    public void setId(String strId)
    {
        if (_strId == null)
        {
            _strId = strId;
            
            if (_output == null)
            {
                _output = new ByteArrayOutputStream();
            }
            else
            {
                _output.reset();
            }
        }
        else
        {
            // A segment with no bytes adds no entry, and reusing an id replaces its earlier text.
            if (_output.size() > 0)
            {
                if (this._strEnc != null)
                {
                    try
                    {
                        _mapResult.put(_strId, new String(_output.toByteArray(), this._strEnc));
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // An unknown encoding falls back to the platform default charset.
                        _mapResult.put(_strId, new String(_output.toByteArray()));
                        e.printStackTrace();
                    }
                }
                else
                {
                    _mapResult.put(_strId, new String(_output.toByteArray()));
                }
            }
            
            _output.reset();
            // With null, as from close, the stream goes back to discarding writes until the next
            // setId.
            _strId = strId;
        }
    }
    
    public void setResultMap(Map<String, String> map)
    {
        if (map == null)
        {
            _mapResult.clear();
            return;
        }
        
        // A given map replaces the current one and receives later segments; null instead empties
        // the current map.
        _mapResult = map;
    }
    
    public Map<String, String> getResultMap()
    {
        return _mapResult;
    }
    
    @Override
    public void close() throws IOException
    {
        // Stores the pending segment in the result map before the stream is closed.
        setId(null);
        super.close();
    }
    
}
