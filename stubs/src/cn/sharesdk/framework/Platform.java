// Stand-in for ShareSDK's Platform: a place to share to, known by its name, and the ShareParams of
// a share there.
package cn.sharesdk.framework;

public abstract class Platform {

	public abstract String getName();

	public static class ShareParams {
		private String text;

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}
}
