package com.elvator.support.text;

import java.util.HashMap;
import java.util.Map;

/**
 * Font-Awesome 4.7图标名称（如"fa-star"）转字库字符。表中按码位排列，四位十六进制数为下一名称的码位。
 */
public class IconTextMapper {
	private static final String TABLE = "f000 glass music search envelope-o heart star star-o user film th-large th th-list "
			+ "check close f00d remove f00d times search-plus f010 search-minus power-off signal cog "
			+ "f013 gear trash-o home file-o clock-o road download arrow-circle-o-down "
			+ "arrow-circle-o-up inbox play-circle-o repeat f01e rotate-right f021 refresh list-alt "
			+ "lock flag headphones volume-off volume-down volume-up qrcode barcode tag tags book "
			+ "bookmark print camera font bold italic text-height text-width align-left align-center "
			+ "align-right align-justify list dedent f03b outdent indent video-camera image f03e photo "
			+ "f03e picture-o f040 pencil map-marker adjust tint edit f044 pencil-square-o "
			+ "share-square-o check-square-o arrows step-backward fast-backward backward play pause "
			+ "stop forward f050 fast-forward step-forward eject chevron-left chevron-right "
			+ "plus-circle minus-circle times-circle check-circle question-circle info-circle "
			+ "crosshairs times-circle-o check-circle-o ban f060 arrow-left arrow-right arrow-up "
			+ "arrow-down mail-forward f064 share expand compress plus minus asterisk "
			+ "exclamation-circle gift leaf fire eye f070 eye-slash exclamation-triangle f071 warning "
			+ "plane calendar random comment magnet chevron-up chevron-down retweet shopping-cart "
			+ "folder folder-open arrows-v arrows-h f080 bar-chart f080 bar-chart-o twitter-square "
			+ "facebook-square camera-retro key cogs f085 gears comments thumbs-o-up thumbs-o-down "
			+ "star-half heart-o sign-out linkedin-square thumb-tack external-link f090 sign-in trophy "
			+ "github-square upload lemon-o phone square-o bookmark-o phone-square twitter facebook "
			+ "f09a facebook-f github unlock credit-card feed f09e rss f0a0 hdd-o bullhorn bell-o "
			+ "certificate hand-o-right hand-o-left hand-o-up hand-o-down arrow-circle-left "
			+ "arrow-circle-right arrow-circle-up arrow-circle-down globe wrench tasks f0b0 filter "
			+ "briefcase arrows-alt f0c0 group f0c0 users chain f0c1 link cloud flask cut f0c4 "
			+ "scissors copy f0c5 files-o paperclip floppy-o f0c7 save square bars f0c9 navicon f0c9 "
			+ "reorder list-ul list-ol strikethrough underline table f0d0 magic truck pinterest "
			+ "pinterest-square google-plus-square google-plus money caret-down caret-up caret-left "
			+ "caret-right columns sort f0dc unsorted sort-desc f0dd sort-down sort-asc f0de sort-up "
			+ "f0e0 envelope linkedin rotate-left f0e2 undo gavel f0e3 legal dashboard f0e4 tachometer "
			+ "comment-o comments-o bolt f0e7 flash sitemap umbrella clipboard f0ea paste lightbulb-o "
			+ "exchange cloud-download cloud-upload f0f0 user-md stethoscope suitcase bell coffee "
			+ "cutlery file-text-o building-o hospital-o ambulance medkit fighter-jet beer h-square "
			+ "plus-square f100 angle-double-left angle-double-right angle-double-up angle-double-down "
			+ "angle-left angle-right angle-up angle-down desktop laptop tablet mobile f10b "
			+ "mobile-phone circle-o quote-left quote-right f110 spinner circle mail-reply f112 reply "
			+ "github-alt folder-o folder-open-o f118 smile-o frown-o meh-o gamepad keyboard-o flag-o "
			+ "flag-checkered f120 terminal code mail-reply-all f122 reply-all star-half-empty f123 "
			+ "star-half-full f123 star-half-o location-arrow crop code-fork chain-broken f127 unlink "
			+ "question info exclamation superscript subscript eraser puzzle-piece f130 microphone "
			+ "microphone-slash shield calendar-o fire-extinguisher rocket maxcdn chevron-circle-left "
			+ "chevron-circle-right chevron-circle-up chevron-circle-down html5 css3 anchor unlock-alt "
			+ "f140 bullseye ellipsis-h ellipsis-v rss-square play-circle ticket minus-square "
			+ "minus-square-o level-up level-down check-square pencil-square external-link-square "
			+ "share-square compass f150 caret-square-o-down f150 toggle-down caret-square-o-up f151 "
			+ "toggle-up caret-square-o-right f152 toggle-right eur f153 euro gbp dollar f155 usd inr "
			+ "f156 rupee cny f157 jpy f157 rmb f157 yen rouble f158 rub f158 ruble krw f159 won "
			+ "bitcoin f15a btc file file-text sort-alpha-asc sort-alpha-desc f160 sort-amount-asc "
			+ "sort-amount-desc sort-numeric-asc sort-numeric-desc thumbs-up thumbs-down "
			+ "youtube-square youtube xing xing-square youtube-play dropbox stack-overflow instagram "
			+ "flickr f170 adn bitbucket bitbucket-square tumblr tumblr-square long-arrow-down "
			+ "long-arrow-up long-arrow-left long-arrow-right apple windows android linux dribbble "
			+ "skype f180 foursquare trello female male gittip f184 gratipay sun-o moon-o archive bug "
			+ "vk weibo renren pagelines stack-exchange arrow-circle-o-right f190 arrow-circle-o-left "
			+ "caret-square-o-left f191 toggle-left dot-circle-o wheelchair vimeo-square try f195 "
			+ "turkish-lira plus-square-o space-shuttle slack envelope-square wordpress openid bank "
			+ "f19c institution f19c university graduation-cap f19d mortar-board yahoo f1a0 google "
			+ "reddit reddit-square stumbleupon-circle stumbleupon delicious digg pied-piper-pp "
			+ "pied-piper-alt drupal joomla language fax building child f1b0 paw spoon cube cubes "
			+ "behance behance-square steam steam-square recycle automobile f1b9 car cab f1ba taxi "
			+ "tree spotify deviantart soundcloud f1c0 database file-pdf-o file-word-o file-excel-o "
			+ "file-powerpoint-o file-image-o f1c5 file-photo-o f1c5 file-picture-o file-archive-o "
			+ "f1c6 file-zip-o file-audio-o f1c7 file-sound-o file-movie-o f1c8 file-video-o "
			+ "file-code-o vine codepen jsfiddle life-bouy f1cd life-buoy f1cd life-ring f1cd "
			+ "life-saver f1cd support circle-o-notch f1d0 ra f1d0 rebel f1d0 resistance empire f1d1 "
			+ "ge git-square git hacker-news f1d4 y-combinator-square f1d4 yc-square tencent-weibo qq "
			+ "wechat f1d7 weixin paper-plane f1d8 send paper-plane-o f1d9 send-o history circle-thin "
			+ "header paragraph sliders f1e0 share-alt share-alt-square bomb futbol-o f1e3 "
			+ "soccer-ball-o tty binoculars plug slideshare twitch yelp newspaper-o wifi calculator "
			+ "paypal google-wallet f1f0 cc-visa cc-mastercard cc-discover cc-amex cc-paypal cc-stripe "
			+ "bell-slash bell-slash-o trash copyright at eyedropper paint-brush birthday-cake "
			+ "area-chart f200 pie-chart line-chart lastfm lastfm-square toggle-off toggle-on bicycle "
			+ "bus ioxhost angellist cc ils f20b shekel f20b sheqel meanpath buysellads connectdevelop "
			+ "f210 dashcube forumbee leanpub sellsy shirtsinbulk simplybuilt skyatlas cart-plus "
			+ "cart-arrow-down diamond ship user-secret motorcycle street-view heartbeat f221 venus "
			+ "mars mercury intersex f224 transgender transgender-alt venus-double mars-double "
			+ "venus-mars mars-stroke mars-stroke-v mars-stroke-h neuter genderless f230 "
			+ "facebook-official pinterest-p whatsapp server user-plus user-times bed f236 hotel "
			+ "viacoin train subway medium y-combinator f23b yc optin-monster opencart expeditedssl "
			+ "f240 battery f240 battery-4 f240 battery-full battery-3 f241 battery-three-quarters "
			+ "battery-2 f242 battery-half battery-1 f243 battery-quarter battery-0 f244 battery-empty "
			+ "mouse-pointer i-cursor object-group object-ungroup sticky-note sticky-note-o cc-jcb "
			+ "cc-diners-club clone balance-scale f250 hourglass-o hourglass-1 f251 hourglass-start "
			+ "hourglass-2 f252 hourglass-half hourglass-3 f253 hourglass-end hourglass hand-grab-o "
			+ "f255 hand-rock-o hand-paper-o f256 hand-stop-o hand-scissors-o hand-lizard-o "
			+ "hand-spock-o hand-pointer-o hand-peace-o trademark registered creative-commons f260 gg "
			+ "gg-circle tripadvisor odnoklassniki odnoklassniki-square get-pocket wikipedia-w safari "
			+ "chrome firefox opera internet-explorer television f26c tv contao 500px f270 amazon "
			+ "calendar-plus-o calendar-minus-o calendar-times-o calendar-check-o industry map-pin "
			+ "map-signs map-o map commenting commenting-o houzz vimeo black-tie f280 fonticons "
			+ "reddit-alien edge credit-card-alt codiepie modx fort-awesome usb product-hunt mixcloud "
			+ "scribd pause-circle pause-circle-o stop-circle stop-circle-o f290 shopping-bag "
			+ "shopping-basket hashtag bluetooth bluetooth-b percent gitlab wpbeginner wpforms envira "
			+ "universal-access wheelchair-alt question-circle-o blind audio-description f2a0 "
			+ "volume-control-phone braille assistive-listening-systems "
			+ "american-sign-language-interpreting f2a3 asl-interpreting deaf f2a4 deafness f2a4 "
			+ "hard-of-hearing glide glide-g sign-language f2a7 signing low-vision viadeo "
			+ "viadeo-square snapchat snapchat-ghost snapchat-square pied-piper f2b0 first-order yoast "
			+ "themeisle google-plus-circle f2b3 google-plus-official fa f2b4 font-awesome handshake-o "
			+ "envelope-open envelope-open-o linode address-book address-book-o address-card f2bb "
			+ "vcard address-card-o f2bc vcard-o user-circle user-circle-o f2c0 user-o id-badge "
			+ "drivers-license f2c2 id-card drivers-license-o f2c3 id-card-o quora free-code-camp "
			+ "telegram thermometer f2c7 thermometer-4 f2c7 thermometer-full thermometer-3 f2c8 "
			+ "thermometer-three-quarters thermometer-2 f2c9 thermometer-half thermometer-1 f2ca "
			+ "thermometer-quarter thermometer-0 f2cb thermometer-empty shower bath f2cd bathtub f2cd "
			+ "s15 podcast f2d0 window-maximize window-minimize window-restore times-rectangle f2d3 "
			+ "window-close times-rectangle-o f2d4 window-close-o bandcamp grav etsy imdb ravelry "
			+ "eercast microchip snowflake-o superpowers wpexplorer f2e0 meetup";
	private static Map<String, String> icons;

	public static synchronized CharSequence toText(String name) {
		if (icons == null) {
			icons = new HashMap<String, String>();
			int code = 0;
			for (String t : TABLE.split(" ")) {
				if (t.matches("f[0-9a-f]{3}")) {
					code = Integer.parseInt(t, 16);
				} else {
					icons.put("fa-" + t, String.valueOf((char) code++));
				}
			}
		}
		return icons.get(name);
	}
}
