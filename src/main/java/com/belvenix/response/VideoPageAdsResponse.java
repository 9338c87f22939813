/*
 * AudioPlayingActivity shows photo as a list header when status is ok.
 */
package com.belvenix.response;

public class VideoPageAdsResponse {
public String status;
public String photo;
public String url;
public String title;
}
