// The settings of the confirm subdialog.
function Confirm() {
	this.prompt = 'Please say yes or no.';
	this.maxTries = 3;
}

var paramPrompt = 'Please say yes or no.';
