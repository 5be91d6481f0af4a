package telriren.barcode

import telriren.components.StringComponent

/**
 * A barcode field or cell; its value is a scanned barcode.
 */
interface BarcodeComponent : StringComponent
