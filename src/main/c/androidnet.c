/*
 * The native library androidnet that com.zalveno.utils.AndroidNetUtils loads: getMacFromJNI
 * returns the hardware address of the first network interface that is up, not the loopback, and
 * has a non-zero address, as "aa:bb:cc:dd:ee:ff"; an empty string where there is none.
 */
#include <jni.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netpacket/packet.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>

JNIEXPORT jstring JNICALL
Java_com_zalveno_utils_AndroidNetUtils_getMacFromJNI(JNIEnv *env, jobject self)
{
    struct ifaddrs *list, *ifa;
    char mac[18] = "";

    if (getifaddrs(&list) != 0) {
        return (*env)->NewStringUTF(env, mac);
    }
    for (ifa = list; ifa != NULL && mac[0] == '\0'; ifa = ifa->ifa_next) {
        struct sockaddr_ll *ll = (struct sockaddr_ll *) ifa->ifa_addr;
        static const unsigned char zero[6];

        if (ll == NULL || ll->sll_family != AF_PACKET || ll->sll_halen != 6
                || (ifa->ifa_flags & IFF_LOOPBACK) || !(ifa->ifa_flags & IFF_UP)
                || memcmp(ll->sll_addr, zero, 6) == 0) {
            continue;
        }
        snprintf(mac, sizeof mac, "%02x:%02x:%02x:%02x:%02x:%02x", ll->sll_addr[0],
                ll->sll_addr[1], ll->sll_addr[2], ll->sll_addr[3], ll->sll_addr[4],
                ll->sll_addr[5]);
    }
    freeifaddrs(list);
    return (*env)->NewStringUTF(env, mac);
}
