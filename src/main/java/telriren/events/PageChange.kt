package telriren.events

// Page Changes
interface PageChange : Change
