/*
 * Single-method callback; implementers receive each reported transferred amount as a long.
 */
package net.ixleto.polaris_iexhibition.Tools.Other;

/**
 * 处理上传、下载回调。
 */
public interface ProgressListener {
    void transferred(long num);
}
