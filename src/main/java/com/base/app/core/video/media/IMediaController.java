package com.base.app.core.video.media;

/**
 * A media controller shown over the video view (AndroidMediaController).
 */
public interface IMediaController {
}
