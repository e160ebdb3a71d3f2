/*
 * Empty supertype that the Gson-mapped models extend; it adds no fields or behavior.
 */
package com.telnovo.partnersminiscreentester.models;

public class BaseModel {
}
