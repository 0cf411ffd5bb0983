/*
 * Renders camera frames with two shader programs: one samples the camera's external-OES texture,
 * the other ordinary 2D textures. setSize, called on the GL thread, builds both programs and two
 * offscreen framebuffers with their textures at one size; drawOes and drawRgb render into
 * framebuffer 0 and 1 and return that framebuffer's texture, while draw renders into whatever
 * framebuffer is bound. CameraPreview2 edits rgbVertices and rgbFlippedTexCoords in place and
 * reads sizeChanged to decide when to call setSize again.
 */
package com.belribex.camera;

import com.belribex.gl.GlHelper;
import com.belribex.gl.TextureVertexUtil;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class FrameDrawer {

    private ShaderProgram oesProgram;
    private ShaderProgram rgbProgram;
    private FloatBuffer oesVertices;
    private FloatBuffer rgbTexCoords;
    private FloatBuffer oesFlippedTexCoords;
    /**
     * Package-visible so CameraPreview2 can rewrite them: rgbVertices shapes the on-screen quad,
     * rgbFlippedTexCoords holds the rotation drawOes samples with.
     */
    FloatBuffer rgbVertices;
    FloatBuffer rgbFlippedTexCoords;
    private int width;
    private int height;
    private int[] textureIds;
    private int[] framebufferIds;
    /**
     * True after setSize built resources, false again after release; CameraPreview2 reconfigures
     * while it is false.
     */
    boolean sizeChanged;

    public FrameDrawer() {
        oesVertices = GlHelper.createFloatBuffer(TextureVertexUtil.POSITION_VERTICES);
        rgbTexCoords = GlHelper.createFloatBuffer(TextureVertexUtil.TEXTURE_ROTATE_0);
        oesFlippedTexCoords = GlHelper.createFloatBuffer(TextureVertexUtil.TEXTURE_NORMAL);
        rgbVertices = GlHelper.createFloatBuffer(TextureVertexUtil.POSITION_VERTICES);
        rgbFlippedTexCoords = GlHelper.createFloatBuffer(TextureVertexUtil.TEXTURE_NORMAL);
    }

    /**
     * Rebuilds programs and framebuffers only when the size differs, so repeated calls with one
     * size cost nothing; any program left from the old size is flagged before deletion.
     */
    public final void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            if (oesProgram != null) {
                oesProgram.released = true;
                GlHelper.deleteProgram(oesProgram.programId);
            }
            if (rgbProgram != null) {
                rgbProgram.released = true;
                GlHelper.deleteProgram(rgbProgram.programId);
            }
            oesProgram = new ShaderProgram(false);
            rgbProgram = new ShaderProgram(true);
            allocateFramebuffers(this.width, this.height);
            sizeChanged = true;
        }
    }

    /**
     * Copies the external texture into framebuffer 0 at the drawer's size, passing callbackBuffer
     * on for pixel reading, and returns texture 0.
     */
    public final int drawOes(int textureId, ByteBuffer callbackBuffer) {
        if (oesProgram == null) {
            throw new IllegalStateException("#0 Plz call init(w, h) before draw.");
        } else {
            return oesProgram.draw(textureId, oesVertices, rgbFlippedTexCoords,
                    width, height,
                    this.textureIds[0], this.framebufferIds[0], callbackBuffer,
                    null, null);
        }
    }

    /**
     * Draws into the currently bound framebuffer at the given size and returns the input id;
     * isTransform true selects the external-OES program, false the 2D one.
     */
    public final int draw(int textureId, int width, int height,
            boolean isTransform, float[] mvpMatrix, float[] textureMatrix) {
        int textureId2;
        if (isTransform) {//要不要展示未滤镜的图像
            if (oesProgram == null) {
                throw new IllegalStateException("#1 Plz call init(w, h) before draw.");
            }

            textureId2 = oesProgram.draw(textureId, rgbVertices, rgbTexCoords, width, height, -1,
                    -1, null, mvpMatrix, textureMatrix);
        } else {
            if (rgbProgram == null) {
                throw new IllegalStateException("#2 Plz call init(w, h) before draw.");
            }

            textureId2 = rgbProgram.draw(textureId, rgbVertices, rgbTexCoords, width,
                    height, -1, -1, null, mvpMatrix, textureMatrix);
        }

        return textureId2;
    }

    // 【2】将技术结果绘制入FrameBuffer并返回对应的ResultTexture。
    public final int drawRgb(int textureId, ByteBuffer callbackBuffer) {
        if (rgbProgram == null) {
            throw new IllegalStateException("#3 Plz call init(w, h) before draw.");
        }
        return rgbProgram
                .draw(textureId, this.oesVertices, this.oesFlippedTexCoords, this.width, this.height, this.textureIds[1],
                        this.framebufferIds[1], callbackBuffer, null, null);
    }

    /**
     * Old objects are deleted first so a resize frees the previous pair; index 0 serves drawOes
     * and index 1 drawRgb.
     */
    private void allocateFramebuffers(int width, int height) {
        int[] oldTextures = textureIds;
        int[] oldFramebuffers = framebufferIds;
        GlHelper.deleteTextures(oldTextures);
        GlHelper.deleteFramebuffers(oldFramebuffers);
        textureIds = null;
        framebufferIds = null;
        if (textureIds == null) {
            textureIds = new int[2];
            framebufferIds = new int[2];
            GlHelper.createFramebuffers(textureIds, framebufferIds, width, height);
        }
    }

    /**
     * A zero size makes the next setSize() rebuild everything. The released flag makes draw()
     * throw if a program is still used.
     */
    public final void release() {
        this.width = 0;
        this.height = 0;
        releaseFramebuffers();
        if (oesProgram != null) {
            oesProgram.released = true;
            GlHelper.deleteProgram(oesProgram.programId);
            oesProgram = null;
        }

        if (rgbProgram != null) {
            rgbProgram.released = true;
            GlHelper.deleteProgram(rgbProgram.programId);
            rgbProgram = null;
        }

        sizeChanged = false;
    }

    private void releaseFramebuffers() {
        int[] oldTextures = textureIds;
        int[] oldFramebuffers = framebufferIds;
        GlHelper.deleteTextures(oldTextures);
        GlHelper.deleteFramebuffers(oldFramebuffers);
        textureIds = null;
        framebufferIds = null;
    }
}
