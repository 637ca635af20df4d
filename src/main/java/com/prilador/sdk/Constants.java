/*
 * Holds process-wide static state; the synchronized set makes each single add or contains call
 * atomic, as Utils.filterImpData relies on.
 */
package com.prilador.sdk;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Constants {
    /** 本进程已发送的展示地址 */
    public static final Set<String> imp_send = Collections.synchronizedSet(new HashSet<String>());
}
