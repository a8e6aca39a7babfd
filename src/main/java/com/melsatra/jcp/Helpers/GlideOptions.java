package com.melsatra.jcp.Helpers;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests applies.
 */
public class GlideOptions extends RequestOptions {
}
