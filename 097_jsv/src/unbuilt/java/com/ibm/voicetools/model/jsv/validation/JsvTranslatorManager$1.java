/*
 * An empty package-private class with no fields or methods.
 */
package com.ibm.voicetools.model.jsv.validation;

class JsvTranslatorManager$1 {
}
