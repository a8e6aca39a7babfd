/*
 * Writes two posts that share a temporary PNG as thumbnail and full image, signs up with an active
 * premium plan and opens Posts. It then checks newest-first order, the post dialog's text and the
 * zoomable full-screen image.
 */
package com.melsatra.jcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jsibbold.zoomage.ZoomageView;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class PostsTest extends MemberRun {

    private static Map<String, Object> post(String text, long timestamp, String image) {
        Map<String, Object> post = new HashMap<>();
        post.put("text", text);
        post.put("timestamp", timestamp);
        post.put("thumb_url", image);
        post.put("full_url", image);
        return post;
    }

    @Test
    public void aSubscriberSeesPostsNewestFirstAndOpensOnesImageFullScreen() throws Exception {
        File image = File.createTempFile("post", ".png");
        // 40 wide by 20 high, so a decoded height of 40 shows width and height were swapped.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", image);
        String url = image.toURI().toString();
        long now = System.currentTimeMillis();
        // Older is two hours old and Newer one minute old, so Newer must sit above it.
        db("posts").setValue(Map.of("p1", post("Older", now - 7200000, url), "p2", post("Newer", now - 60000, url)));
        plan("premium", signUp(), "active");
        features();
        tap("Posts");
        assertEquals(str(R.string.follow_chriis_title), title());
        assertTrue(row("Newer").getTop() < row("Older").getTop());

        tap("Newer");
        assertEquals("Newer", ((TextView) dialog().findViewById(R.id.post_dialog_text)).getText().toString());
        dialog().findViewById(R.id.post_dialog_image).performClick();
        ImageView full = dialog().findViewById(R.id.full_image_view);
        // Waits at most 250 rounds of 20 ms, about five seconds, and stops as soon as a drawable
        // is set.
        for (int i = 0; i < 250 && full.getDrawable() == null; i++) {
            Thread.sleep(20); // Glide decodes on its own threads
            AppStart.run(20);
        }
        assertTrue(full instanceof ZoomageView);
        // the wide picture is turned upright
        assertEquals(40, ((BitmapDrawable) full.getDrawable()).getBitmap().getHeight());
    }
}
