package com.alvalia.alvalia;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Fills a gap of Robolectric 4.18's legacy graphics on SDK 34+: ImageDecoder's file-descriptor source
 * (ImageView.setImageURI with a file: or content: address) has no shadow there and yields a null decoder.
 * Decodes the descriptor's bytes as Robolectric's byte-array source does.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class FileImageDecoderShadow extends ShadowImageDecoder {

    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileInputStream in = new FileInputStream(fd);   // not closed: the decoder owns the descriptor
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        byte[] bytes = out.toByteArray();
        return ImageDecoder_nCreateByteArray(bytes, 0, bytes.length, src);
    }
}
