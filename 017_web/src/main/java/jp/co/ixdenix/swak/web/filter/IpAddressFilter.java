/*
 * Admits or rejects requests by the client's IPv4 address. init turns the allowHosts and denyHosts
 * parameters into SubnetInfo lists through toHosts. toHosts splits on commas, drops blank entries,
 * rewrites each entry as CIDR text with hostsToCidrFunction and wraps it in SubnetUtils. The
 * enabled flag defaults to true. When it is on, doFilter asks isAccept, which rejects any address
 * containing ':' and then any address in denyHosts, and accepts only an address found in
 * allowHosts. A rejected request gets status 403 and never reaches the rest of the chain; with
 * enabled off, every request passes unchecked.
 */
package jp.co.ixdenix.swak.web.filter;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import org.apache.commons.net.util.SubnetUtils;
import org.apache.commons.net.util.SubnetUtils.SubnetInfo;
import org.slf4j.Logger;

/**
 * IP制限フィルター。
 */
public class IpAddressFilter implements Filter {

    /**
     * ロガー。
     */
    private static final Logger log = LoggerFactory.getLogger(IpAddressFilter.class);

    /** フィルター名。 */
    private String filterName;

    /**
     * 許可IPホスト一覧。
     */
    private Iterable<SubnetInfo> allowHosts;

    /**
     * 拒否IPホスト一覧。
     */
    private Iterable<SubnetInfo> denyHosts;

    /** 有効フラグ。 */
    private boolean enabled;

    /** {@inheritDoc} */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

        // フィルター名を覚えておく
        this.filterName = filterConfig.getFilterName();

        // 許可/拒否IPを設定ファイルから取得する。
        allowHosts = toHosts(filterConfig.getInitParameter("allowHosts"));
        // Both lists are built completely here, so any host-name lookups happen once at startup,
        // not per request.
        denyHosts = toHosts(filterConfig.getInitParameter("denyHosts"));
        String enabledParam = filterConfig.getInitParameter("enabled");
        // A missing or empty value means true. Any other value goes through Boolean.parseBoolean,
        // so only "true" in any letter case keeps the filter on, and a value such as "yes" turns
        // it off.
        this.enabled = Strings.isNullOrEmpty(enabledParam) ? true : Boolean.parseBoolean(enabledParam);

        // フィルター設定情報をログ出力
        log.debug("▽ IpAddressFilter({})", filterName);
        // The nesting level is raised only around the settings dump and lowered in finally, so it
        // stays balanced even if logging throws.
        TraceInterceptor.incrementNestingLevel();
        try {
            logHosts("allowHosts", allowHosts);
            logHosts("denyHosts", denyHosts);
            log.debug("enabled = {}", enabled);
        } finally {
            TraceInterceptor.decrementNestingLevel();
            log.debug("△");
        }
    }

    /** {@inheritDoc} */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
        ServletException {

        // IPの判定を行う。
        boolean accept;
        if (enabled) {
            // The trace line records the verdict for each checked request; no such line is written
            // while the filter is disabled.
            accept = isAccept(request);
            // 判定結果はtraceで出力する
            log.trace("◇ IpAddressFilter({}) : remoteAddr={} is {}.",
                    filterName, request.getRemoteAddr(), accept ? "accepted" : "rejected");
        } else {
            accept = true;
        }

        // A rejection only sets the status: nothing is written to the body and the chain is not
        // called, so later filters and the target never see the request.
        if (accept) {
            // IPアドレスが許可された場合は、リクエストをそのまま下に流す。
            chain.doFilter(request, response);
        } else {
            // IPアドレスが許可されなかった場合はHTTPステータス403とする。
            ((HttpServletResponse) response).setStatus(403);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        // Only the lists are dropped; filterName is kept so the closing log line can still name
        // the filter.
        allowHosts = null;
        denyHosts = null;
        log.debug("◇ IpAddressFilter({}) was destroyed.", filterName);
    }

    /** CIDR表記用Pattern */
    final static Pattern cidrPattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}/(\\d{1,2})");

    /** hostのStringをCIDR表記形式に変換するFunction */
    private static final Function<String, String> hostsToCidrFunction = //
            Functions.compose( // hosts
                    Functions.compose( // hosts
                            Functions.compose( // hosts
                                    Functions.compose( // hosts
                                                    new Function<String, String>() { // hosts
                                                @Override
                                                public String apply(String hosts) {
                                                    // マスク指定なし（IPアドレス単一）の場合は/32を付与（後続処理でCIDR表記であることを仮定）
                                                    return hosts.indexOf('/') < 0 ? hosts + "/32" : hosts;
                                                }
                                            }, new Function<String, String>() { // hosts
                                                    @Override
                                                public String apply(String hosts) {
                                                    try {
                                                        // ホスト名からIPアドレスに変換する。すでにIPアドレスの場合はそのまま返却する。
                                                            return cidrPattern.matcher(hosts).matches() ? hosts : InetAddress
                                                                    .getByName(hosts).getHostAddress();
                                                    } catch (UnknownHostException e) {
                                                        // A name that cannot be resolved is rethrown
                                                        // unchecked, so building the host list fails, and
                                                        // init fails with it.
                                                        throw new RuntimeException(e);
                                                    }
                                                }
                                            }), //
                                    new Function<String, String>() { // hosts
                                        // The mask is 8 bits for each dot in the entry, and the
                                        // missing octets are filled with zeros up to four.
                                        @Override
                                        public String apply(String hosts) {
                                            // ワイルドカード＆「.」が入っている場合は、ワイルドカード部分を除去し、CIDR表記に変換
                                            int dots = hosts.replaceAll("[^\\.]", "").length();
                                            return hosts.indexOf('*') < 0 ? hosts
                                                    : hosts.replaceAll("\\*", "0") + Strings.repeat(".0", 3 - dots) + "/"
                                                            + (dots * 8);
                                        }
                                    }),
                            new Function<String, String>() { // hosts
                                @Override
                                public String apply(String hosts) {
                                    // localhostはループバックIPに変換。
                                    return hosts.equals("localhost") ? "127.0.0.1" : hosts;
                                }
                            }),
                    new Function<String, String>() { // hosts
                        // Trimming runs first, so entries such as " 10.*" or " localhost" still
                        // match the later checks.
                        @Override
                        public String apply(String hosts) {
                            // スペース読み飛ばし
                            return hosts.trim();
                        }
                    });

    /**
     * 指定した文字列からホスト一覧（SubnetUtils)を生成する。
     *
     * @param initParam 設定情報の文字列（ホスト名、IPアドレス、CIDR表記を1つ以上カンマ区切りで格納）
     * @return ホスト一覧（SubnetUtils)
     */
    private static Iterable<SubnetInfo> toHosts(String initParam) {
        // Iterables.transform and filter are lazy, but addAll walks them once here. Every
        // conversion, lookup and SubnetUtils parse therefore happens now, and the result is a
        // fixed list. A null parameter becomes an empty list, which no address matches.
        return ImmutableList.<SubnetInfo> builder().addAll(
                // ホスト・IPアドレスをCIDR表記に変換
                Iterables.transform(

                        Iterables.transform( // hosts
                                Iterables.filter( // hosts--設定情報の(,)区切りを読み取り、実際に読み出せるデータのみ返却（空文字のみの列は除去）
                                        Optional.fromNullable( // hosts--設定情報
                                                initParam)
                                        .transform( // hostを(,)区切りのListのinterableに変換
                                                new Function<String, List<String>>() {
                                                    @Override
                                                    public List<String> apply(String hosts) {
                                                        // split keeps the empty pieces between commas and
                                                        // any surrounding spaces; the filter below and the
                                                        // trim step deal with them.
                                                        return Arrays.asList(hosts.split(","));
                                                    }
                                                }).or(Collections.<String> emptyList())
                                // 未設定の場合は、空のListを返却
                                , new Predicate<String>() { // hosts
                                    @Override
                                    public boolean apply(String hosts) {
                                        // Pieces that are empty or only whitespace are dropped;
                                        // for example, "10.*, ,localhost" yields two entries.
                                        return !Strings.isNullOrEmpty(hosts.trim());
                                    }
                                }),
                                // CIDR表記に変換
                                hostsToCidrFunction),
                        // SubnetUtils返却
                                        new Function<String, SubnetInfo>() { // hosts
                                            @Override
                                            public SubnetInfo apply(String info) {
                                                // Text that SubnetUtils cannot parse as CIDR raises
                                                // an IllegalArgumentException, which also stops
                                                // init.
                                                SubnetUtils utils = new SubnetUtils(info);
                                                utils.setInclusiveHostCount(true);
                                                return utils.getInfo();
                                            }
                                        })).build();
    }

    /**
     * ホストアドレス一覧をログ出力する。
     *
     * @param name 一覧の名前
     * @param hosts SubnetInfoの一覧
     */
    private void logHosts(final String name, final Iterable<SubnetInfo> hosts) {
        log.debug("▽ {}", name);
        TraceInterceptor.incrementNestingLevel();
        try {
            for (SubnetInfo info : hosts) {
                // Entries are printed in CIDR form, so a single host shows as a.b.c.d/32 and a
                // wildcard entry as its expanded network.
                this.log.debug("{}", info.getCidrSignature());
            }
        } finally {
            TraceInterceptor.decrementNestingLevel();
            log.debug("△");
        }

    }

    /**
     * サーブレットリクエストのIPアドレスが接続許可されたアドレスかどうかを判定する。
     *
     * @param request リクエスト
     * @return IPアドレス判定結果
     */
    private boolean isAccept(ServletRequest request) {
        // リモートアドレスを取得する。
        String ipAddress = request.getRemoteAddr();
        // IPv6形式の場合ははじく。
        if (ipAddress.indexOf(':') >= 0) {
            // Any address containing ':' counts as IPv6 and is rejected before either list is
            // consulted.
            return false;
        }

        // 禁止IPアドレスのチェック
        if (isInRange(denyHosts, ipAddress)) {
            return false;
        }
        // 許可IPアドレスのチェック
        if (isInRange(allowHosts, ipAddress)) {
            // Past this point the address is in neither list, so with an empty allowHosts every
            // IPv4 address is rejected.
            return true;
        }
        // 禁止IPアドレスでも許可アドレスでも無い場合はfalse
        return false;
    }

    /**
     * 指定したIPアドレスが指定したSubnetリストに含まれるかどうかを判定する。
     *
     * @param hosts Subnetリスト
     * @param ipAddress 検索するアドレス
     * @return アドレスが存在した場合true。アドレスが存在しない場合false
     */
    private static boolean isInRange(final Iterable<SubnetInfo> hosts, final String ipAddress) {
        // The first matching entry ends the scan, and an empty list never matches.
        for (SubnetInfo subnet : hosts) {
            if (subnet.getCidrSignature().endsWith("/32")) {
                if (subnet.getAddress().equals(ipAddress)) {
                    return true;
                }
            } else if (subnet.isInRange(ipAddress)) {
                return true;
            }
        }
        return false;
    }
}
