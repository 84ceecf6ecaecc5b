/*
 * Empty model type with no fields or behaviour of its own.
 */
package com.tortedor.emobility.model;

public class Car {
}
