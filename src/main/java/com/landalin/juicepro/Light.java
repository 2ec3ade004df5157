package com.landalin.juicepro;

/**
 * A light of the scene. The engine declares an array of them but builds and draws none.
 */
public class Light {
}
