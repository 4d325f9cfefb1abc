/*
 * Discards each byte given to write(int), so output sent through it is dropped.
 */
package jex.web.ext;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

public class JexPauseServletOutputStream extends ServletOutputStream
{
    @Override
    public void write( int b ) throws IOException
    {
        // do nothing
    }
}
