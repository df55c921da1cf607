/*
 * Holds constants shared by name: the UTF-8 charset name and a key string built from three
 * concatenated literals.
 */
package com.talrorel.config;

public interface SecurityConfig {

    String UTF_8 = "UTF-8";

    String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0ic/H/zy8TnSZaz9Zd95/" +
            "DgdPhmg9zewRvIhTAUMUhpvaBliuZYZSbo8/dLuzGsZ8/e5L++f/Qf7HQ+HA/dWwd/MWcUU/bY/Up5jTkJ" +
            "MzNKGV4kqDIeYFkMBYdyvX1H4wqrhVMjEHmN++DBC2i2/1IUHbn8xxq71SvzQS8P7tpQIDAQAB";

}
